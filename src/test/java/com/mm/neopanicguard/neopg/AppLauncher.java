package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The start: the host's part. Starts the replacement server, then the app as Android's launcher would
 * (the manifest's MAIN/LAUNCHER activity) under Robolectric, follows the activities and services the app
 * starts, and reads commands, one a line, from -Dapp.script="cmd;cmd" or else from stdin:
 *   click ID | tap TEXT | type ID TEXT | enter ID TEXT | item ID N | back | dump | shot NAME | wait MS | start ACTIVITY
 *   | location LAT LNG | motion X Y Z | button [MAC|press|release|leave] | push CONTENT | pick | stored EMAIL reports|evidence|avatar
 *   | flic MAC [press|release|PERCENT] | inreach MAC | geocode ADDRESS|off | clip NAME | long LIST N | quit
 * (pick: the gallery or camera answers the app's request for a picture; stored: what the server keeps.)
 * Screenshots go to target/screens/NAME.png. Not a test: surefire's default includes skip this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Phone.GpsStatusLocationManager.class, Phone.Recorder.class, Phone.OnceDisconnectedGatt.class, Phone.Geocoding.class})
public class AppLauncher {
    private final Host host = new Host();
    private final File screens = new File("target/screens");
    private Phone.PanicButton panicButton;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.followsProcess = true;
        host.launch();
        Phone.cameras();   // the phone has a back and a front camera

        String script = System.getProperty("app.script", "");
        Deque<String> commands = new ArrayDeque<>(Arrays.asList(script.split(";")));
        BufferedReader in = script.trim().isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
        while (true) {
            String line;
            if (in == null) { if (commands.isEmpty()) break; line = commands.poll(); }
            else { System.out.print("[app]> "); System.out.flush(); line = in.readLine(); if (line == null) break; }
            String[] a = line.trim().split(" ", 3);
            if (a[0].isEmpty()) continue;
            System.out.println("[app] " + line.trim());
            try {
                switch (a[0]) {
                    case "click": host.view(a[1]).performClick(); break;
                    case "tap": host.tap(line.trim().substring(4)); break;
                    case "type": ((TextView) host.view(a[1])).setText(a.length > 2 ? a[2] : ""); break;
                    case "back": host.current.onBackPressed(); break;
                    case "dump": if (host.current == null) System.out.println("[app] no screen: the app's process ended");
                        else dump(host.current.getWindow().getDecorView(), "");
                        for (Dialog d : ShadowDialog.getShownDialogs())
                            if (d.isShowing()) { System.out.println("[app] dialog:"); dump(d.getWindow().getDecorView(), "  "); }
                        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications())
                            System.out.println("[app] notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                                    + (n.extras.containsKey(android.app.Notification.EXTRA_BIG_TEXT) ? " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT) : ""));
                        break;
                    case "shot": shot(a.length > 1 ? a[1] : "shot"); break;
                    case "wait": host.settle(Long.parseLong(a[1])); break;
                    case "start": host.start(new Intent().setClassName(app, a[1].startsWith(".") ? app.getPackageName() + a[1] : a[1])); break;
                    case "item": item(a[1].equals("dialog") ? ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() : host.view(a[1]), Integer.parseInt(a[2])); break;
                    case "header": header(a[1], a[2]); break;
                    case "menu": org.robolectric.Shadows.shadowOf(host.current).clickMenuItem(host.current.getResources().getIdentifier(a[1], "id", app.getPackageName())); break;
                    case "button": button(a.length > 1 ? a[1] : ""); break;
                    case "flic": flic(a[1], a.length > 2 ? a[2] : ""); break;
                    case "inreach": Phone.inReach(a[1]); break;
                    case "location": location(Double.parseDouble(a[1]), Double.parseDouble(a[2])); break;
                    case "enter": enter(host.view(a[1]), a.length > 2 ? a[2] : ""); break;
                    case "push": push(line.trim().substring(5)); break;
                    case "pick": Phone.pickImage(host); break;
                    case "clip": File clip = new File(android.os.Environment.getExternalStorageDirectory(), "emergency_video/" + a[1]);
                        clip.getParentFile().mkdirs(); java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); break;
                    case "long": android.widget.ListView rows = (android.widget.ListView) host.view(a[1]); rows.showContextMenuForChild(rows.getChildAt(Integer.parseInt(a[2]))); break;
                    case "stored": System.out.println("[app] server: " + StubServer.stored(a[1], a[2])); break;
                    case "motion": String[] m = line.trim().split(" +"); Phone.move(Float.parseFloat(m[1]), Float.parseFloat(m[2]), Float.parseFloat(m[3])); break;
                    case "shake": Phone.shake(host, Long.parseLong(a[1])); break;
                    case "volume": Phone.pressVolumeKey(host); break;
                    case "seek": ((android.widget.SeekBar) host.view(a[1])).setProgress(Integer.parseInt(a[2])); break;
                    case "gps": shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, a[1].equals("on"));
                        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED")); break;
                    case "geocode": Phone.Geocoding.offline = a[1].equals("off"); Phone.Geocoding.address = line.trim().substring(8); break;
                    case "data": app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, a[1].equals("off"))); break;
                    case "server": System.out.println("[server] " + StubServer.stateOf(a[1]) + " deviceState=" + ServerState.of(a[1], "deviceState") + " contacts=" + ServerState.table("contacts")); break;
                    case "hold": host.view(a[1]).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0)); break;
                    case "quit": return;
                    default: System.out.println("[app] unknown command: " + line);
                }
                host.settle(100);
                host.resumeBelow();
            } catch (Exception e) {
                System.out.println("[app] " + line + " failed: " + e);
            }
        }
    }

    /** "header GRID N [ID]": clicks the header drawn for child N of a sticky-header grid, or its view ID. */
    private void header(String grid, String rest) {
        String[] r = rest.split(" ");
        View h = ((com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView) host.view(grid)).getHeaderAt(Integer.parseInt(r[0]));
        (r.length > 1 ? h.findViewById(h.getResources().getIdentifier(r[1], "id", h.getContext().getPackageName())) : h).performClick();
    }

    /** Clicks row N of a list (a ListView's item or a RecyclerView's card; "dialog": the showing dialog's list). */
    private void item(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) list;
            View row = l.getAdapter().getView(n, null, l);
            if (!row.performClick()) l.performItemClick(row, n, n);   // a row with its own click listener takes the tap
        } else {
            if (((ViewGroup) list).getChildCount() == 0) { list.measure(0, 0); list.layout(0, 0, 720, 1280); }
            ((ViewGroup) list).getChildAt(n).performClick();
        }
    }

    /** button MAC: a Bluetooth panic button comes in range and shows up in scans; press, release: it is pressed
     *  or let go; leave: it goes out of range; alone: what the app last wrote to it, and the phone's last vibration. */
    private void button(String what) {
        if (what.isEmpty()) System.out.println("[app] button: urgent alert " + Arrays.toString(panicButton.service.getCharacteristic(
                com.solrenex.vsnconnect.Constants.URGENT_ALERT_CONFIG).getValue()) + ", the phone's last vibration " + shadowOf((android.os.Vibrator)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        else if (what.equals("press") || what.equals("release")) panicButton.press(what.equals("press"));
        else if (what.equals("leave")) panicButton.leave();
        else {
            if (panicButton == null) panicButton = new Phone.PanicButton(what, "PB-1", "SN-1");
            panicButton.advertise();
        }
    }

    /** enter ID TEXT: types into the field (or the first field inside the view) and presses the keyboard's Done. */
    private void enter(View v, String text) {
        if (!(v instanceof TextView)) for (View child : v.getTouchables()) if (child instanceof android.widget.EditText) { v = child; break; }
        ((TextView) v).setText(text);
        ((TextView) v).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    /** push CONTENT: a push message whose data "content" is CONTENT reaches the service that the manifest names
     *  for Firebase's messaging action, as Firebase delivers it; then prints the notifications shown. */
    private void push(String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        app.startService(intent.setClassName(app, service).putExtra("content", content));
        host.settle(100);
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("[app] notification \"" + shadowOf(n).getContentText() + "\" opens " + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
    }

    /** flic MAC: a Flic button comes in reach; press, release: it is pressed or let go; PERCENT: it reports its battery. */
    private void flic(String mac, String what) {
        if (what.isEmpty()) io.flic.poiclib.FlicManager.bringInReach(mac);
        else if (what.equals("press") || what.equals("release")) io.flic.poiclib.FlicManager.press(mac, what.equals("press"));
        else io.flic.poiclib.FlicManager.reportBattery(mac, Integer.parseInt(what));
    }

    private void location(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    private void shot(String name) throws Exception {
        View root = host.current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        screens.mkdirs();
        File f = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] screenshot " + f.getPath());
    }

    private void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof android.webkit.WebView ? " " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() : "";
        if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).isChecked()) text += " (checked)";
        if (!id.isEmpty() || !text.isEmpty() || v instanceof ViewGroup)
            System.out.println("[app] " + indent + v.getClass().getSimpleName() + id + text
                    + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
