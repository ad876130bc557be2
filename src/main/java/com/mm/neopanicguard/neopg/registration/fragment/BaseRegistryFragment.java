/*
 * Base class for the wizard steps. It connects each step to the hosting RegistryActivity's
 * OnFragmentToggle callbacks, moves focus and shows or hides the soft keyboard, and shows coloured
 * validation hints. A hint fades out and is cleared 1.5 seconds after it was last set. Pending
 * fades are tracked per text view, so a newer hint restarts the timer instead of being wiped by an
 * older one.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;
import java.util.WeakHashMap;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;
import com.mm.neopanicguard.neopg.registration.interfaces.OnFragmentToggle;

public class BaseRegistryFragment extends Fragment {

    /**
     * Assigned only when the host is a RegistryActivity; it stays null under any other host.
     */
    public OnFragmentToggle nextFragmentListener;

    /**
     * Waiting fade for each text view. Weak keys let a destroyed view's entry drop out without
     * being removed by hand.
     */
    private final Map<View, Runnable> pendingFades = new WeakHashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegistryActivity) {
            nextFragmentListener = (OnFragmentToggle) context;
        }
    }

    public void requestFocusTo(AppCompatEditText editText) {
        // Focus moves first so the keyboard opens for this field.
        editText.requestFocus();
        showKeyboard(editText);
    }


    private void showKeyboard(AppCompatEditText editText) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // Shows the keyboard for the given field once it is attached; it stays open if already
            // visible.
            editText.post(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED));
        }
    }

    public void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setValidationHint(AppCompatTextView textView, int resIdText, boolean isCorrect) {
        // Resolves the string resource and delegates to the String overload.
        setValidationHint(textView, getString(resIdText), isCorrect);
    }

    public void setValidationHint(AppCompatTextView textView, String text, boolean isCorrect) {
        // Correct hints use the selected-button colour and incorrect ones use red.
        int resStringID = isCorrect ? R.color.man_down_selected_button_colour : R.color.red_alert;
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), resStringID));
        textView.setText(text);

        addAnimation(textView);
    }

    private void addAnimation(AppCompatTextView textView) {
        // Cancels the fade still waiting for this view, so an older hint cannot clear the new one
        // early.
        Runnable previous = pendingFades.remove(textView);
        if (previous != null) {
            textView.removeCallbacks(previous);
        }
        // The listener is removed before cancel because cancelling a running animation also ends
        // it, and the old onAnimationEnd would otherwise clear the new text.
        textView.animate().setListener(null).cancel();
        textView.setAlpha(1f);
        Runnable fade = () ->
                        textView.animate()
                                .alpha(0f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        textView.setAlpha(1f);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // After the fade, alpha is restored and the text cleared,
                                        // so the next hint appears at full opacity.
                                        textView.setAlpha(1f);
                                        textView.setText("");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                        textView.setAlpha(1f);
                                    }
                                });
        pendingFades.put(textView, fade);
        // Example: a hint set at 0 s fades at 1.5 s. A new hint set at 1 s removes that run and
        // fades at 2.5 s.
        textView.postDelayed(fade, 1500);
    }
}
