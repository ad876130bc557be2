/*
 * Shows a chain of tutorial dialogs loaded from a JSON asset and records, for each tutorial type,
 * whether it has been finished. The constructor reads the asset named by the TutorialType into a
 * map keyed by screen number as text. showTutorial starts at the lowest key, and
 * getOnClickListener wires each dialog button to show another screen (first opening the right
 * drawer or selecting a side-menu item), start a test alert, or skip. Only the TEST_ALERT and SKIP
 * actions set the finished flag, which needShowTutorial reads and resetTutorials clears. The
 * drawer and menu steps cast the activity to MainActivity, so those screens need that activity.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.TutorialScreenDialog;
import com.mm.neopanicguard.neopg.objects.TutorialEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TutorialHelper {

    private static final String TUTORIAL_PREFS = "tutorial_preferences";
    private static final String TUTORIAL_MAIN_EXTRA = "TUTORIAL_MAIN_EXTRA";
    private static final String TUTORIAL_MEETING_EXTRA = "TUTORIAL_MEETING_EXTRA";
    private static final String TUTORIAL_JOURNEY_EXTRA = "TUTORIAL_JOURNEY_EXTRA";
    /**
     * These numbers match the screen keys in the JSON asset and the screen numbers carried by the
     * actions; the SHOW_SCREEN branch uses them to pick any navigation needed before the next
     * dialog.
     */
    private static final int CONTACT_TUTORIAL = 1;
    private static final int SETTINGS_TUTORIAL = 2;
    private static final int PROFILE_TUTORIAL = 3;
    private static final int ALERT_TUTORIAL = 4;
    private TutorialType type;
    private static final String TUTORIAL_DIALOG_TAG = "TUTORIAL_DIALOG_TAG";
    private FragmentActivity activity;
    /**
     * Null when the asset could not be parsed; showTutorialScreen checks for this before any
     * lookup.
     */
    private Map<String, TutorialEntity> tutorialData;

    public TutorialHelper(FragmentActivity activity, TutorialType type) {
        this.activity = activity;
        this.type = type;
        tutorialData = readData(this.activity, type.fileName);
    }

    /**
     * Clearing all three flags makes needShowTutorial return true again for every type.
     */
    public static void resetTutorials(Context context) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean(TUTORIAL_MAIN_EXTRA, false).apply();
        prefs.edit().putBoolean(TUTORIAL_MEETING_EXTRA, false).apply();
        prefs.edit().putBoolean(TUTORIAL_JOURNEY_EXTRA, false).apply();
    }

    /**
     * Each TutorialType constant has a case, so extra is always set to one of the three keys, and
     * the result is true until setTutorialShowed stores true under that key.
     */
    public static boolean needShowTutorial(Context context, TutorialType type) {
        String extra = "";
        switch (type) {
            case MAIN:
                extra = TUTORIAL_MAIN_EXTRA;
                break;
            case MEETING:
                extra = TUTORIAL_MEETING_EXTRA;
                break;
            case JOURNEY:
                extra = TUTORIAL_JOURNEY_EXTRA;
                break;
        }
        SharedPreferences prefs = getPreferences(context);
        return !prefs.getBoolean(extra, false);
    }

    /**
     * Uses the same type-to-key mapping as needShowTutorial, so marking a type here hides only
     * that type's tutorial.
     */
    private void setTutorialShowed() {
        String extra = "";
        switch (type) {
            case MAIN:
                extra = TUTORIAL_MAIN_EXTRA;
                break;
            case MEETING:
                extra = TUTORIAL_MEETING_EXTRA;
                break;
            case JOURNEY:
                extra = TUTORIAL_JOURNEY_EXTRA;
                break;
        }
        SharedPreferences prefs = getPreferences(activity);
        prefs.edit().putBoolean(extra, true).apply();
    }

    /**
     * Takes the smallest numeric key, not the first key in map order. For example, keys "3", "1"
     * and "4" give 1. It needs at least one key, and every key must parse as an int, or parseInt
     * or keys[0] throws.
     */
    private int getStarterIndex() {
        String[] keys = tutorialData.keySet().toArray(new String[tutorialData.size()]);
        int minNum = Integer.parseInt(keys[0]);
        for (String key : keys) {
            int num = Integer.parseInt(key);
            if (num < minNum) {
                minNum = num;
            }
        }
        return minNum;
    }

    public void showTutorial() {
        showTutorialScreen(getStarterIndex());
    }

    /**
     * When the drawer is already open the focus row is looked up at once; otherwise the lookup
     * waits until the drawer has finished opening.
     */
    private void openDrawer(final int index) {
        if (((MainActivity) activity).drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            findFocusView(index);
        } else {
            DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View view, float v) {

                }

                @Override
                public void onDrawerOpened(View view) {
                    // The listener removes itself after its first use, so later drawer openings
                    // don't show the tutorial screen again.
                    findFocusView(index);
                    ((MainActivity)activity).drawerLayout.removeDrawerListener(this);
                }

                @Override
                public void onDrawerClosed(View view) {

                }

                @Override
                public void onDrawerStateChanged(int i) {

                }

            };
            ((MainActivity) activity).drawerLayout.addDrawerListener(listener);
            ((MainActivity) activity).drawerLayout.openDrawer(Gravity.RIGHT);
        }

    }

    /**
     * Any screen number other than these two leaves index at -1, and a negative child index gives
     * no focus view.
     */
    private void findFocusView(int screenNum) {
        int index = -1;
        if (screenNum == CONTACT_TUTORIAL) {
            index = ((MainActivity) activity).sideMenuAdapter.getContactsIndex();
        } else if (screenNum == SETTINGS_TUTORIAL) {
            index = ((MainActivity) activity).sideMenuAdapter.getSettingsIndex();
        }
        // getChildAt counts visible rows only, so the adapter position is offset by the list's
        // first visible position.
        ListView list = (ListView) activity.findViewById(R.id.left_drawerlist);
        showTutorialScreen(screenNum, list.getChildAt(index - list.getFirstVisiblePosition()));
    }

    private void showTutorialScreen(int number) {
        showTutorialScreen(number, null, null);
    }

    private void showTutorialScreen(int number, View focusView) {
        showTutorialScreen(number, focusView, null);
    }

    /**
     * A null activity argument falls back to the helper's own activity. An unknown screen number
     * is logged and ignored, which ends the chain without marking the tutorial shown.
     */
    private void showTutorialScreen(int number, View focusView, FragmentActivity activity) {
        if (activity == null)
            activity = this.activity;
        if (tutorialData == null) {
            L.e("Tutorial data == null");
            return;
        }
        if (!tutorialData.containsKey(String.valueOf(number))) {
            L.e("Tutorial data don`t contains value with key " + number);
            return;
        }
        TutorialEntity entity = tutorialData.get(String.valueOf(number));
        if (entity == null) {
            return;
        }
        TutorialScreenDialog dialog = TutorialScreenDialog.newInstance(entity);
        // Each button gets its own listener, built from the entity's primary or secondary action,
        // and that listener dismisses this dialog before acting.
        dialog.setOnPrimaryClickListener(getOnClickListener(entity.getPrimaryAction(), dialog));
        dialog.setOnSecondaryClickListener(getOnClickListener(entity.getSecondaryAction(), dialog));
        if (focusView != null)
            dialog.setFocusView(focusView);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, TUTORIAL_DIALOG_TAG);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    /**
     * The test alert is refused while a journey or meeting is running. Because TEST_ALERT marks
     * the tutorial shown before calling this, a refused start still counts as finished.
     */
    private void startTestAlert() {
        if (Session.isJourneyStart ||
                Session.isMeetingRunning) {
            Utils.showErrorDialog(activity, activity.getString(R.string.test_alert_error));
            return;
        }
        Intent intent = new Intent();
        // AlarmActivity_ reads this flag to treat the alarm as a test.
        intent.putExtra("isTestAlarm", true);
        intent.setClass(activity.getApplicationContext(), AlarmActivity_.class);
        activity.startActivity(intent);
    }

    private View.OnClickListener getOnClickListener(final TutorialEntity.TutorialAction action, final TutorialScreenDialog dialog) {
        // The screen index is read now: the next getAction call overwrites it on the shared constant.
        final int screenNumber = action.getScreenNum();
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (action) {
                    case SHOW_SCREEN: {
                        switch (screenNumber) {
                            case CONTACT_TUTORIAL: {
                                // The contacts and settings screens point at a side-menu row, so
                                // the drawer must be open before findFocusView can get that row's
                                // view.
                                openDrawer(screenNumber);
                                break;
                            }
                            case SETTINGS_TUTORIAL: {
                                openDrawer(screenNumber);
                                break;
                            }
                            case PROFILE_TUTORIAL: {
                                MainActivity act = ((MainActivity) activity);
                                // Switches the main content to the profile item first, so the next
                                // dialog appears over the screen it describes.
                                act.selectItem(act.sideMenuAdapter.getProfileIndex());
                                showTutorialScreen(screenNumber);
                            }
                            break;
                            case ALERT_TUTORIAL: {
                                MainActivity act = ((MainActivity) activity);
                                act.selectItem(act.sideMenuAdapter.getSettingsIndex());
                                showTutorialScreen(screenNumber);
                            }
                            break;
                            default: {
                                showTutorialScreen(screenNumber);
                                break;
                            }
                        }
                        break;
                    }
                    case TEST_ALERT: {
                        setTutorialShowed();
                        startTestAlert();
                        break;
                    }
                    case SKIP: {
                        // Marks the tutorial finished, then broadcasts this action so that any
                        // registered receiver can react to the skip.
                        setTutorialShowed();
                        activity.sendBroadcast(new Intent(
                                "com.mm.neopanicguard.neopg.TUTORIAL_INTENT"));
                        break;
                    }

                }
            }
        };
    }

    /**
     * Joins the lines without separators. This is harmless for JSON, because line breaks there are
     * only whitespace. If opening or reading fails, the trace is printed and whatever text was
     * read so far is parsed.
     */
    private HashMap<String, TutorialEntity> readData(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Gson maps each top-level key, such as "1", to a TutorialEntity, giving the map that
        // showTutorialScreen looks up by String.valueOf(number).
        return new Gson().fromJson(sb.toString(),
                new TypeToken<HashMap<String, TutorialEntity>>() {
                }.getType());
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE);
    }

    public enum TutorialType {
        /**
         * Each constant's file name is the asset path that the constructor passes to readData.
         */
        MAIN("tutorial_screens"), MEETING("meeting_screen"), JOURNEY("journey_screen");
        String fileName;

        TutorialType(String fileName) {
            this.fileName = fileName;
        }
    }

}
