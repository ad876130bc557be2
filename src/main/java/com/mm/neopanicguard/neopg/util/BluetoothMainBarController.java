/*
 * Colors a main-bar icon by peripheral connection state. The constructor hides the icon when
 * Session reports no enabled buttons. updateConnectionState counts the connected peripherals among
 * three sources and paints the icon green when any is connected, dark gray otherwise.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.solrenex.vsnconnect.adapter.ScannedDevice;
import com.solrenex.vsnconnect.utils.BluetoothStateUtil;

public class BluetoothMainBarController {

    public enum PeripherialType {PanicButton, InReach, FlicButton}

    private ImageView buttonImage;
    private Context context;

    public BluetoothMainBarController(Context context, ImageView buttonImage) {
        this.context = context;
        this.buttonImage = buttonImage;
        buttonImage.setVisibility(Session.getInstance().getEnabledButtons().size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateConnectionState(ScannedDevice device) {
        int connectedDevices = 0;
        // The panic button counts only when it is enabled, a device was passed and
        // BluetoothStateUtil reports its MAC as connected; a null device skips this check.
        // Example: panic button disabled and InReach connected gives a count of 1, so the icon
        // turns green.
        if (Session.getInstance().getButtonEnabled() && device != null && BluetoothStateUtil.checkConnectionState(context, device.getDeviceMac())) {
            connectedDevices++;
        }
        if (Session.getInstance().getInReachEnabled() && InReachManagerPG.INSTANCE.isConnected()) {
            connectedDevices++;
        }
        if (Session.getInstance().getFlicEnabled() && FlicManagerPG.INSTANCE.isConnected()) {
            connectedDevices++;
        }
        buttonImage.setBackgroundColor(connectedDevices > 0 ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.dark_gray));
    }
}
