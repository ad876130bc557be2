/*
 * Shows a full-screen preview of a photo given by Uri, with OK and Cancel buttons. getInstance
 * stores the Uri in the arguments, onCreate reads it back, and Picasso loads it into the image
 * view. The host activity must implement OnUserInteraction, otherwise onAttach throws. Each button
 * reports the same Uri to the host, through onAccept or onDecline, and then closes the dialog.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mm.neopanicguard.neopg.R;
import com.squareup.picasso.Picasso;

public class CheckPhotoResultDialog extends DialogFragment {

    /**
     * Argument key for the photo Uri that getInstance writes and onCreate reads.
     */
    public static final String IMAGE_EXTRA = "report_image_extra_to_show";
    private OnUserInteraction onUserInteraction;
    private Uri imageToShow;

    /**
     * Create the dialog through this factory. A bare constructor leaves no arguments, and
     * getArguments() in onCreate would then be null.
     */
    public static CheckPhotoResultDialog getInstance(Uri uri) {
        CheckPhotoResultDialog dialog = new CheckPhotoResultDialog();
        Bundle args = new Bundle();
        args.putParcelable(IMAGE_EXTRA, uri);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            onUserInteraction = (OnUserInteraction) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the activity and the interface it must implement.
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnUserInteraction.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A title-less dialog on the non-floating platform theme, so the preview fills the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
        // Read once in onCreate, before onCreateView hands it to Picasso and to both button
        // listeners.
        imageToShow = getArguments().getParcelable(IMAGE_EXTRA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_check_photo_result, container, false);
        ImageButton okButton = root.findViewById(R.id.ok);
        ImageButton cancelButton = root.findViewById(R.id.cancel);
        // Both buttons are tinted white.
        cancelButton.setColorFilter(getResources().getColor(R.color.white));
        okButton.setColorFilter(getResources().getColor(R.color.white));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the Uri before the dialog is dismissed, while the fragment is
                // still attached.
                onUserInteraction.onAccept(imageToShow);
                CheckPhotoResultDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserInteraction.onDecline(imageToShow);
                CheckPhotoResultDialog.this.dismiss();
            }
        });
        ImageView resImg = root.findViewById(R.id.report_image);
        // Picasso loads the image in the background and sets it on the view once decoded.
        Picasso.get().load(imageToShow).into(resImg);

        return root;
    }

    /**
     * The host's answer for the shown photo. Each button press triggers exactly one of the two
     * methods, both with the same Uri.
     */
    public interface OnUserInteraction {

        void onAccept(Uri uri);

        void onDecline(Uri uri);

    }
}
