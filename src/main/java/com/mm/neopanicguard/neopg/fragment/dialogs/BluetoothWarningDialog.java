/*
 * Shows an untitled, full-screen warning with a red-tinted icon and an accept button. Pressing
 * accept notifies the host activity through BluetoothWarningCallback and closes the dialog.
 * onAttach takes the callback from the activity. If the activity does not implement it, the error
 * is only logged, and the accept button logs again and leaves the dialog open.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.util.L;

public class BluetoothWarningDialog extends DialogFragment {

    private BluetoothWarningCallback mBluetoothWarningCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses an instanceof check rather than a cast, so a host without the callback does not
        // crash on attach.
        if (activity instanceof BluetoothWarningCallback) {
            mBluetoothWarningCallback = (BluetoothWarningCallback) activity;
        } else {
            L.e(activity.getClass().getSimpleName() + " must implement BluetoothWarningCallback");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.style.Theme is a non-floating platform theme, so the dialog window fills the
        // screen. STYLE_NO_TITLE removes its title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bluetooth_warning, container, false);
        ImageView alertIc = root.findViewById(R.id.warning_ic);
        // SRC_IN tints every opaque pixel of the icon with arrow_red and keeps the icon's shape.
        alertIc.getDrawable().setColorFilter(getResources().getColor(R.color.arrow_red), PorterDuff.Mode.SRC_IN);
        View acceptButton = root.findViewById(R.id.warning_accept_btn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when the callback exists. Otherwise the user stays on the
                // warning.
                if (mBluetoothWarningCallback != null) {
                    mBluetoothWarningCallback.onAccept();
                    dismiss();
                } else {
                    L.e(getActivity().getClass().getSimpleName() + " must implement BluetoothWarningCallback");
                }
            }
        });
        return root;
    }

    public interface BluetoothWarningCallback {
        void onAccept();
    }
}
