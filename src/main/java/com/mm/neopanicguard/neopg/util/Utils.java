package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.solrenex.vsnconnect.service.BluetoothLeService;
import com.zendevan.inreachapp.service.InReachManagerPG;

import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.io.FileUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers shared by the screens and services: alert start, the event calls to the server,
 * files, bitmaps and phone numbers.
 */
public final class Utils {
    private static final String TAG = "Utils";
    /**
     * One serial queue for the event calls, so an alert's state change, its locations and its
     * close reach the server in the order they were made.
     */
    private static final String EVENT_SERIAL = "event";

    private Utils() {
    }

    public static String getEventId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Posts the alert state and its trigger for the current event id, with the last known
     * position, off the main thread.
     */
    public static void sendEvent(final ServerApiAction apiAction, Storage.AppState state, int triggerType) {
        final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("event_id", Session.EVENT_ID);
        params.add("state", String.valueOf(state.getValue()));
        params.add("trigger_type", String.valueOf(triggerType));
        params.add("lat", String.valueOf(Session.myCurrentLocation.latLng.latitude));
        params.add("lon", String.valueOf(Session.myCurrentLocation.latLng.longitude));
        params.add("datetime", formatTime(new Date()));
        BackgroundExecutor.execute(() -> logResult("event/type", apiAction.sendEventApi(params)), "", EVENT_SERIAL);
    }

    public static void sendLocation(final ServerApiAction apiAction, Location location) {
        final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("event_id", Session.EVENT_ID);
        params.add("lat", String.valueOf(location.getLatitude()));
        params.add("lon", String.valueOf(location.getLongitude()));
        params.add("datetime", formatTime(new Date(location.getTime())));
        BackgroundExecutor.execute(() -> logResult("event/location", apiAction.sendLocation(params)), "", EVENT_SERIAL);
    }

    public static void closeAlert(final ServerApiAction apiAction) {
        BackgroundExecutor.execute(() -> logResult("event/closeAlert", apiAction.closeAlert()), "", EVENT_SERIAL);
    }

    private static String formatTime(Date date) {
        // A DateFormat is not thread safe, and the services format from their own threads.
        synchronized (Const.LOCATION_DATE_FORMAT) {
            return Const.LOCATION_DATE_FORMAT.format(date);
        }
    }

    private static void logResult(String call, DefaultJsonResponse response) {
        if (response == null || !response.isSuccess()) {
            Log.e(TAG, call + " failed: " + (response == null ? "no response" : response.flatError()));
        }
    }

    public static void startAlert(Context context) {
        startAlert(context, false);
    }

    /**
     * Decides the alert screen as StartAlertReceiver does: a test period opens the test alarm;
     * otherwise the inReach SOS goes out, TRACK or TEST_ALARM moves to ALARM and the profile picks
     * the screen, and an alert already running reopens the alarm screen unless a button is paired.
     */
    public static void startAlert(Context context, boolean mandown) {
        // The plain start is the user's own on-screen alert.
        int trigger = mandown ? Storage.TriggerType.Mandown.value : Storage.TriggerType.PressAndHold.value;
        if (TestAlertCommence.getInstance().getCommencePeriodLeft(context) > 0) {
            Session.appState = Storage.AppState.TEST_ALARM;
            startAlertScreen(context, AlarmActivity_.class, trigger, mandown, true);
            return;
        }
        if (Session.getInstance().getInReachEnabled()) {
            InReachManagerPG.INSTANCE.sendSos();
        }
        if (Session.appState == Storage.AppState.TRACK || Session.appState == Storage.AppState.TEST_ALARM) {
            Session.appState = Storage.AppState.ALARM;
            startProfileScreen(context, trigger, mandown);
        } else if (Session.appState == Storage.AppState.ALARM && !BluetoothLeService.isPaired(context)) {
            startAlertScreen(context, AlarmActivity_.class, trigger, mandown, false);
        }
    }

    /**
     * Decides the alert screen as ShakeService.showAlert does, for the given trigger.
     */
    public static void showAlert(Context context, Storage.TriggerType triggerType) {
        if (TestAlertCommence.getInstance().getCommencePeriodLeft(context) > 0) {
            Session.appState = Storage.AppState.TEST_ALARM;
            startAlertScreen(context, AlarmActivity_.class, triggerType.value, false, true);
            return;
        }
        if (Session.appState == Storage.AppState.TRACK) {
            Session.appState = Storage.AppState.ALARM;
            startProfileScreen(context, triggerType.value, false);
        } else {
            startAlertScreen(context, AlarmActivity_.class, triggerType.value, false, false);
        }
    }

    private static void startProfileScreen(Context context, int trigger, boolean mandown) {
        if (Session.PROFILE_CURRENT.equals("deterrent")) {
            startAlertScreen(context, DeterrentAlertActivity_.class, trigger, mandown, false);
        }
        if (Session.PROFILE_CURRENT.equals("personal") || Session.PROFILE_CURRENT.equals("stealth")) {
            startAlertScreen(context, PersonalStealthAlertActivity_.class, trigger, mandown, false);
        }
    }

    private static void startAlertScreen(Context context, Class<?> screen, int trigger, boolean mandown, boolean isTestAlarm) {
        Intent intent = new Intent(context, screen);
        if (isTestAlarm) {
            intent.putExtra("isTestAlarm", true);
        }
        intent.putExtra(Storage.TRIGGER_TYPE, trigger);
        intent.putExtra("mandown", mandown);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForegroundService(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Safe from any thread: the dialog is added on the activity's main thread.
     */
    public static void showErrorDialog(final FragmentActivity activity, final String message) {
        activity.runOnUiThread(() -> {
            DialogFragment dialog = ShowErrorFragment.newInstance(message);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "");
            ft.commitAllowingStateLoss();
        });
    }

    public static void playBeep(Context context) {
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        new Handler(Looper.getMainLooper()).postDelayed(tone::release, 500);
    }

    public static Drawable getAvatarDrawable(Context context) {
        String path = Storage.getInstance(context).getAvatarPath();
        Drawable avatar = TextUtils.isEmpty(path) ? null : Drawable.createFromPath(path);
        return avatar != null ? avatar : context.getResources().getDrawable(R.drawable.avatar_default);
    }

    private static File getSdCardDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Returns the path of the saved JPEG, or null when it cannot be written.
     */
    public static String saveBitmapSdCard(Bitmap bitmap, Context context) {
        File file = new File(getSdCardDir(context), "avatar_upload.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapSdCard", e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Does network I/O on the calling thread. Returns the saved file's path, or null when the
     * download fails.
     */
    public static String DownloadFromUrlAndSaveOnSD(String url, Context context) {
        File file = new File(getSdCardDir(context), "avatar.jpg");
        try {
            FileUtils.copyURLToFile(new URL(url), file, 15000, 15000);
        } catch (IOException e) {
            Log.e(TAG, "DownloadFromUrlAndSaveOnSD", e);
            return null;
        }
        return file.getAbsolutePath();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static BitmapDescriptor convertToBitmap(Drawable drawable) {
        return BitmapDescriptorFactory.fromBitmap(drawableToBitmap(drawable));
    }

    /**
     * Even-odd ray casting with latitude as y and longitude as x; a polygon of fewer than three
     * points holds nothing.
     */
    public static boolean isPointInPolygon(LatLng point, ArrayList<LatLng> polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static String getLocalTimeSqlformap() {
        return formatTime(new Date());
    }

    /**
     * Slides the button between its open margin and its sticky margin, as JourneyFragment does
     * for its start button.
     */
    public static void animateButton(final Button button, boolean isOpen, final int startMargin, final int endMargin, int btnHeight) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        if (isOpen) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, startMargin - btnHeight, 0f);
            animation.setDuration(500);
            button.startAnimation(animation);
            layoutParams.bottomMargin = startMargin;
            button.setLayoutParams(layoutParams);
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0f, startMargin - btnHeight);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutParams.bottomMargin = endMargin;
                button.setLayoutParams(layoutParams);
                button.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        button.startAnimation(animation);
    }

    /**
     * Drops everything but digits and "+", which also strips the type label that the address-book
     * picker appends to a number.
     */
    public static String clearPhone(String phone) {
        return phone.replaceAll("[^0-9+]", "");
    }

    public static String clearPhoneClearPlus(String phone) {
        return clearPhone(phone).replace("+", "");
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(index) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    public static String ConvertImageToBase64(String path) throws IOException {
        return Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
    }

    /**
     * Looks a string resource up by its name; null when there is none.
     */
    public static String getString(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
