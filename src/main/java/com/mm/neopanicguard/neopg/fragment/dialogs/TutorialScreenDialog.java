/*
 * Shows one full-screen, untitled tutorial step whose texts and dot count come from a
 * TutorialEntity passed as a parcelable argument. The click listeners and the view to highlight
 * are kept in plain fields set by the caller, so they must be set before the view is created to
 * take effect. onCreateView fills the texts by resource name and adds the position dots.
 * onViewCreated makes the window transparent and points the FocusView at the chosen view.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.objects.TutorialEntity;
import com.mm.neopanicguard.neopg.view.FocusView;

/**
 * Dialog Fragment class to show one of the "Tutorial" screens
 *
 */
public class TutorialScreenDialog extends DialogFragment {

  private static final String KEY_TUTORIAL_ENTITY = "tutorial_entity";

  private FocusView focusView;
  private View viewToFocus;
  private View.OnClickListener onPrimaryClickListener;
  private View.OnClickListener onSecondaryClickListener;
  private TutorialEntity tutorialEntity;

  public static TutorialScreenDialog newInstance(TutorialEntity tutorial) {
    TutorialScreenDialog tutorialScreenDialog = new TutorialScreenDialog();
    Bundle args = new Bundle();
    args.putParcelable(KEY_TUTORIAL_ENTITY, tutorial);
    tutorialScreenDialog.setArguments(args);
    return tutorialScreenDialog;
  }

  @Override
  public void onCreate(Bundle args) {
    super.onCreate(args);

    // The style is set here because it has to be in place before the dialog is built.
    setStyle(STYLE_NO_TITLE, android.R.style.Theme);
    tutorialEntity = getArguments().getParcelable(KEY_TUTORIAL_ENTITY);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
    focusView = (FocusView) view.findViewById(R.id.focus_view);
    Button primaryButton = (Button) view.findViewById(R.id.tutorial_btn_primary);
    Button secondaryButton = (Button) view.findViewById(R.id.tutorial_btn_secondary);

    // fill texts offered by tutorial
    TextView title = (TextView) view.findViewById(R.id.tutorial_title);
    title.setText(getString(tutorialEntity.title));

    TextView description = (TextView) view.findViewById(R.id.tutorial_description);
    description.setText(getString(tutorialEntity.description));

    primaryButton.setText(getString(tutorialEntity.primaryButtonTitle));
    secondaryButton.setText(getString(tutorialEntity.secondaryButtonTitle));

    // A listener that is still null at this point leaves the button with no click action.
    primaryButton.setOnClickListener(onPrimaryClickListener);
    secondaryButton.setOnClickListener(onSecondaryClickListener);

    // fill dots to show wich step is the current
    LinearLayout viewContainer = (LinearLayout) view.findViewById(R.id.tutorial_dots_container);
    fillDots(viewContainer, inflater, tutorialEntity.numDots, tutorialEntity.currentDot);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A transparent window background keeps the theme's window background from showing behind the
    // layout.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    if (viewToFocus != null) {
      focusView.setFocusView(viewToFocus);
    }
  }

  /**
   * Method to set which view needs to be highlighted
   */
  public void setFocusView(View viewToFocus) {
    this.viewToFocus = viewToFocus;
  }

  /**
   * Inflate and fill dots view to show the current tutorial position
   */
  private void fillDots(LinearLayout viewContainer, LayoutInflater inflater, int numDots, int currentDot) {
    Button dotButton;

    for (int i = 0; i < numDots; i++) {
      // Dots are inflated without attaching and then added once each. Only the index equal to
      // currentDot is enabled, so numDots 3 and currentDot 1 give disabled, enabled, disabled. A
      // currentDot outside 0 to numDots-1 leaves all the dots disabled.
      dotButton = (Button) inflater.inflate(R.layout.tutorial_highlight_dot, viewContainer, false);
      dotButton.setEnabled(i == currentDot);
      viewContainer.addView(dotButton);
    }
  }

  public void setOnPrimaryClickListener(View.OnClickListener listener) {
    onPrimaryClickListener = listener;
  }

  public void setOnSecondaryClickListener(View.OnClickListener listener) {
    onSecondaryClickListener = listener;
  }

  /**
   * Looks up a string resource by name and replaces {brand} with the app name;
   * returns an empty string if no such resource exists
   */
  private String getString(String resourceName) {

    Resources resources = getActivity().getResources();
    // getIdentifier returns 0 for an unknown name, so a missing resource yields an empty string
    // instead of an exception.
    if (resources.getIdentifier(resourceName, "string", getActivity().getPackageName()) == 0) {
      return "";
    }

    String replacedString = resources.getString(resources.getIdentifier(resourceName, "string", getActivity().getPackageName()));

    // The int overload of Fragment's getString fetches the app name. For example, "Welcome to
    // {brand}" becomes "Welcome to " followed by that name, and text without the token is returned
    // unchanged.
    return replacedString.contains("{brand}") ? replacedString.replace("{brand}", getString(R.string.app_name)) : replacedString;
  }
}
