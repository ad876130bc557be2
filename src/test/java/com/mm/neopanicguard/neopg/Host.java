package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.LoggedOutActivity_;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.HashMap;
import java.util.Map;

/** The host's part, for the start and the tests: starts the app as Android would and follows it. */
public class Host {
    public Activity current;
    /** The app's last request to another app (a picker, the camera), which the phone's part answers. */
    public Intent outside;
    private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /** The running services, one instance a class as on Android. */
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application serverTest;
    /** The start follows the app's process as a phone does: when the app kills it, its screens and services close. */
    public boolean followsProcess;

    /** Starts the replacement server, sets up the phone and launches the manifest's launcher activity. */
    public Host launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != serverTest) StubServer.stop();   // each test (a new Application) a fresh server, from its seed
        serverTest = app;
        StubServer.start();
        Phone.setUp(app);
        new RootUrlUtils(app).resetPrefixIndex();   // a fresh install: RootUrlUtils keeps its preferences in a static
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle(300);
    }

    public void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null) below.push(current);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.put(current = screen.get(), screen);
        surfaces(current.getWindow().getDecorView());
        System.out.println("[app] started " + cls.getSimpleName());
    }

    /** The display gives each SurfaceView of a screen that shows its surface, as Android does. */
    private static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) c.surfaceCreated(holder);
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) surfaces(((android.view.ViewGroup) v).getChildAt(i));
    }

    /** Runs the main looper for ms while background threads work, following what the app starts: the phone's clock
     *  moves on with the real one, by ms in all. */
    public Host settle(long ms) throws Exception {
        return run(ms, true);
    }

    /** Settles until the check holds, for at most 20 s: what the app's threads and real-time timers do comes later on
     *  a busy machine. The caller's assertion then tells whether it came. */
    public Host until(Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; !check.holds() && System.currentTimeMillis() < end; ) settle(100);
        return this;
    }

    /** A condition on the app, the phone or the server. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Moves the phone's clock on by ms in steps of a second, with little real time for background threads. */
    public Host pass(long ms) throws Exception {
        return run(ms, false);
    }

    private Host run(long ms, boolean realTime) throws Exception {
        long last = System.currentTimeMillis(), passed = 0;
        do {
            ShadowLooper.idleMainLooper();
            if (followsProcess && ShadowProcess.wasKilled(android.os.Process.myPid())) endProcess();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent() == null) continue;
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Service bound = Phone.bound(cls);
                if (bound != null) { bound.onStartCommand(next, 0, 1); continue; }
                ServiceController<? extends Service> c = services.get(cls);
                if (c == null) services.put(cls, c = Robolectric.buildService(cls, next).create());
                c.withIntent(next).startCommand(0, 1);
                System.out.println("[app] service " + cls.getSimpleName());
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                if (next.getComponent() != null) stopService(Class.forName(next.getComponent().getClassName()));
            }
            for (ServiceController<? extends Service> c : services.values().toArray(new ServiceController[0])) {
                if (shadowOf(c.get()).isStoppedBySelf()) stopService(c.get().getClass());
            }
            while (current != null && (next = shadowOf(current).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) start(next);
                else System.out.println("[app] intent " + (outside = next));
            }
            // A screen that finishes with a result hands it to the screen below it, as Android does.
            if (current != null && current.isFinishing() && shadowOf(current).getResultIntent() != null && !below.isEmpty()) {
                Activity done = current;
                current = below.pop();
                shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                continue;
            }
            Thread.sleep(realTime ? 20 : 2);
            long now = System.currentTimeMillis(), step = Math.min(ms - passed, realTime ? Math.max(1, now - last) : 1000);
            last = now;
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);   // the clock moves on
            passed += step;
            frame();
        } while (passed < ms);
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** The app ended its own process, as a phone closes an app: its screens and services close, and a later start
     *  launches it anew. */
    private void endProcess() {
        ShadowProcess.clearKilledProcesses();
        for (ActivityController<? extends Activity> screen : screens.values()) screen.close();
        for (Class<?> cls : services.keySet().toArray(new Class<?>[0])) stopService(cls);
        ShadowDialog.reset();   // their dialogs went with them, and so do the services their closing asked for
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        screens.clear();
        below.clear();
        current = null;
        System.out.println("[app] the app's process ended");
    }

    /** When the current screen has finished, the one below it comes back (restarted and resumed) and the finished
     *  one stops and is destroyed, as on Android. */
    public void resumeBelow() {
        if (current == null || !current.isFinishing() || below.isEmpty()) return;
        ActivityController<? extends Activity> done = screens.remove(current).pause();
        current = below.pop();
        screens.get(current).pause().stop().restart().resume();
        done.stop().destroy();
        System.out.println("[app] back to " + current.getClass().getSimpleName());
    }

    private android.graphics.Canvas screen;

    /** Draws a frame, as the phone's display would: scrolling and sliding views (a drawer) move on when drawn. */
    private void frame() {
        if (current == null) return;
        View root = current.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        // One screen-sized canvas, kept: its memory is native, which the collector does not weigh, so one a frame piles up
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight())
            screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        root.draw(screen);
    }

    private void stopService(Class<?> cls) {
        ServiceController<? extends Service> c = services.remove(cls);
        if (c != null) c.destroy();
        if (c != null) System.out.println("[app] service stopped " + cls.getSimpleName());
    }

    /** The view with that id name, in the newest showing dialog that has it, else in the current screen. */
    public View view(String idName) {
        View v = lookUp(idName);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
    }

    private View lookUp(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        if (id == 0) id = current.getResources().getIdentifier(idName, "id", "android");
        View v = null;
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; v == null && i >= 0; i--) {
            if (shown.get(i).isShowing()) v = shown.get(i).findViewById(id);
        }
        if (v == null) v = onScreen(current.getWindow().getDecorView(), id);
        return v != null ? v : current.findViewById(id);
    }

    /** The view with that id that shows on screen: a pager's other pages hold the same ids off screen. */
    private static View onScreen(View v, int id) {
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = onScreen(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the dialogs that show, joined by newlines ("" when none shows). */
    public String dialogText() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    /** Taps the shown view with that text (in the newest showing dialog that has it, else the screen), or its clickable
     *  parent, once it shows. */
    public Host tap(String text) throws Exception {
        until(() -> shows(text) != null);
        View v = shows(text);
        if (v == null) throw new IllegalArgumentException("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle(100);
    }

    private View shows(String text) {
        View v = null;
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; v == null && i >= 0; i--) {
            if (shown.get(i).isShowing()) v = find(shown.get(i).getWindow().getDecorView(), text);
        }
        return v != null ? v : find(current.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view with that id name once the screen or dialog that holds it shows. */
    public Host click(String idName) throws Exception {
        until(() -> lookUp(idName) != null);
        view(idName).performClick();
        return settle(100);
    }

    public Host type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return this;
    }

    /** From the launch to the main screen, signed in as that user. */
    public Host signIn(String email, String password) throws Exception {
        launch().until(() -> current instanceof LoggedOutActivity_).click("login_button").settle(1000);
        return type("edit_email", email).type("edit_password", password).click("bLogin").until(() -> current instanceof ActionActivity_ || refused()).settle(2000);
    }

    /** The screen shows the server's answer (an error) in place of its progress dialog. */
    public boolean refused() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
    }
}
