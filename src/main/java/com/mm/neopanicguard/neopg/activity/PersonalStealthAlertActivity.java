/*
 * Alert screen shared by the personal and stealth profiles. It sets up the cancel controls and the
 * background for the active profile, and it starts or stops accelerometer tracking from the
 * profile's alarm flag. PersonalStealthAlertActivity_.onViewChanged binds the view fields before
 * it calls setupImage and checkAlarmStatus.
 */
package com.mm.neopanicguard.neopg.activity;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.DoubleTapGestureDetector;

import java.io.File;

public class PersonalStealthAlertActivity extends BaseAlertActivity {


    /**
     * These fields are package-private so PersonalStealthAlertActivity_ can bind them, and they
     * stay null until its onViewChanged runs.
     */
    TextView btnTapToCancel;

    TextView btnDoubleTapToCancel;

    TextView alert;
    RelativeLayout backgrondsLayout;

    TextView addimageTextview;


    /**
     * Profile matching ignores case. A profile other than stealth or personal leaves the layout as
     * inflated. The two checks are separate ifs, but one string can match only one of them.
     */
    void setupImage() {

        updateGlobalAppSettings();

        if(Session.PROFILE_CURRENT.equalsIgnoreCase("stealth")){
            // INVISIBLE rather than GONE keeps the label's space, so the rest of the layout does
            // not shift.
            alert.setVisibility(View.INVISIBLE);
            intiStealthProfileUI();
        }
        if(Session.PROFILE_CURRENT.equalsIgnoreCase("personal")){
            initPersonalProfileUI();
        }
    }

    void checkAlarmStatus() {

        if (Session.PROFILE_ALARM) {
            startAccelerometerTracking(true);
        } else {

            stopAccelerometerTracking();
        }

    }

    private void intiStealthProfileUI(){

        addimageTextview.setVisibility(View.GONE);
        btnTapToCancel.setVisibility(View.GONE);
        btnDoubleTapToCancel.setVisibility(View.VISIBLE);

        // In stealth mode the alert is cancelled only by a double tap
        DoubleTapGestureDetector gestureListener = new DoubleTapGestureDetector(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        // The GestureDetector receives the raw touches on the label and reports gestures to the
        // listener, which wraps the click handler that calls onBackPressed.
        final GestureDetector gestureDetector = new GestureDetector(this,gestureListener);

        btnDoubleTapToCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result marks the events it handled as consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // An empty screen name falls back to the stock stealth background. Otherwise the
        // background image is loaded by that name from the emergency folder on external storage.
        if (Session.PROFILE_ALERT_SCREEN_NAME.equals("")) {
            backgrondsLayout.setBackgroundResource(R.drawable.stealth_bg);
        }else{
            File imgFile = new File(Environment.getExternalStorageDirectory(),"/emergency");
            Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/emergency/" + Session.PROFILE_ALERT_SCREEN_NAME);
            backgrondsLayout.setBackgroundDrawable(d);
        }
    }

    private void initPersonalProfileUI(){

        if(btnTapToCancel!=null)
            btnTapToCancel.setVisibility(View.VISIBLE);

        if(btnDoubleTapToCancel!=null)
            btnDoubleTapToCancel.setVisibility(View.GONE);

        // With no screen name set, the layout's own background and add-image hint stay. With one
        // set, the hint is hidden and the named image replaces the background.
        if(!Session.PROFILE_ALERT_SCREEN_NAME.equals("")) {
            addimageTextview.setVisibility(View.GONE);
            File imgFile = new File(Environment.getExternalStorageDirectory(),"/emergency");
            Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/emergency/" + Session.PROFILE_ALERT_SCREEN_NAME);
            backgrondsLayout.setBackgroundDrawable(d);
        }

    }


    /**
     * Bound to the tap-to-cancel label, it ends the alert through the same path as the back key.
     */
    void cancelAlert(){
        PersonalStealthAlertActivity.this.onBackPressed();
    }

}
