// Stand-in for the Flic button library's FlicManager (io.flic.poiclib): no Bluetooth stack behind it; the
// buttons are simulated, and the paired ones are kept in SharedPreferences ("flic_buttons") as the library
// keeps them across restarts.
// Host/test hook, the phone's part (static, works before init):
//   FlicManager.bringInReach("AA:BB:CC:DD:EE:01")   a button with that address is in reach: the scan wizard
//                                                    finds it, and a paired button asked to connect connects
//   FlicManager.press("AA:BB:CC:DD:EE:01", true)     pressed (false: released); a connected button's
//                                                    listeners get onButtonUpOrDown on the main looper
// The scan also needs Bluetooth on (under Robolectric: shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)).
// Buttons put in reach stay so for the JVM's life: tests should use their own addresses.
package io.flic.poiclib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlicManager {

    private static final Map<String, FlicButton> BUTTONS = new HashMap<>();
    private static FlicManager manager;

    private final SharedPreferences prefs;
    private final List<FlicButton> known = new ArrayList<>();
    private final FlicScanWizard scanWizard = new FlicScanWizard(this);

    private FlicManager(Context context) {
        prefs = context.getSharedPreferences("flic_buttons", Context.MODE_PRIVATE);
        for (String addr : TextUtils.split(prefs.getString("paired", ""), ","))
            known.add(button(addr));
    }

    public static void init(Context context, String appId, String appSecret) {
        manager = new FlicManager(context.getApplicationContext());
    }

    /** Null until init. */
    public static FlicManager getManager() {
        return manager;
    }

    public List<FlicButton> getKnownButtons() {
        return new ArrayList<>(known);
    }

    public void forgetButton(FlicButton button) {
        if (button == null) return;
        button.forget();
        known.remove(button);
        save();
    }

    public FlicScanWizard getScanWizard() {
        return scanWizard;
    }

    public static synchronized void bringInReach(String bdAddr) {
        button(bdAddr).cameInReach();
    }

    public static synchronized void press(String bdAddr, boolean down) {
        button(bdAddr).press(down);
    }

    private static synchronized FlicButton button(String bdAddr) {
        FlicButton button = BUTTONS.get(bdAddr);
        if (button == null) BUTTONS.put(bdAddr, button = new FlicButton(bdAddr));
        return button;
    }

    FlicButton newButtonInReach() {
        synchronized (FlicManager.class) {
            for (FlicButton button : BUTTONS.values())
                if (button.inReach && !known.contains(button)) return button;
        }
        return null;
    }

    /** The scan wizard's result: paired and connected. */
    void pair(FlicButton button) {
        known.add(button);
        save();
        button.connected(false);
    }

    private void save() {
        List<String> addrs = new ArrayList<>();
        for (FlicButton button : known) addrs.add(button.getBdAddr());
        prefs.edit().putString("paired", TextUtils.join(",", addrs)).apply();
    }
}
