/*
 * Runs the launch sequence: permissions, then Google Play services, then the Firebase messaging
 * token, then a three-second wait before opening LoggedOutActivity_. The first onResume checks
 * permissions and either continues or requests them, and onRequestPermissionsResult continues or
 * explains the refusal. Once all permissions are granted, a Play services check either blocks with
 * an error dialog or fetches the token. NextActivityTask then waits off the main thread and hands
 * over.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.PermissionUtils;

public class SplashActivity extends BaseActivity {

    /**
     * Set when a needed permission can no longer show a rationale, which is taken to mean the user
     * chose "don't ask again"; onResume then shows the denied dialog instead of requesting again.
     */
    private boolean isDontShowAgainPermissionChecked = false;
    /**
     * Makes onResume start the permission flow only once per instance; the permission dialog
     * pauses and resumes the activity, which would otherwise request again.
     */
    private boolean mAlreadyCalledOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setShouldUpdateGlobalSettings(false);

        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        //for push notification
        FirebaseApp.initializeApp(getApplicationContext());

        // When the launcher starts this screen on top of an existing task, it finishes at once so
        // the running task stays in front; the return skips the rest of onCreate.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        Session.updateEventID();

        mAlreadyCalledOnResume = false;
    }

    public void checkGooglePlayServicesAvailability() {
        // Any status other than SUCCESS shows a non-cancellable error dialog, and dismissing it
        // ends the process with status 1, so startup never continues without Play services.
        int playStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (playStatus != ConnectionResult.SUCCESS) {
            Dialog newDialog = GooglePlayServicesUtil.getErrorDialog(playStatus, this, 69);
            newDialog.setCancelable(false);
            newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    System.exit(1);
                }
            });
            newDialog.show();
        } else {
            // The activity-scoped listener stores the token in Session.FCM_TOKEN before moving on.
            // Because it is detached when the activity stops, the hand-over happens only while
            // this screen is active.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
                Session.FCM_TOKEN = instanceIdResult.getToken();
                proceedToNextActivity();
            });
        }
    }

    void proceedToNextActivity() {
        NextActivityTask task = new NextActivityTask();
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mAlreadyCalledOnResume) {
            if (PermissionUtils.isAllPermissionGranted(this)) {
                continueWithAllPermission();
            } else {
                if (!isDontShowAgainPermissionChecked) {
                    PermissionUtils.callPermissions(this);
                } else {
                    showPermissionDeniedDialog();
                }
            }
            mAlreadyCalledOnResume = true;
        }
    }

    /**
     * Callback with the result of the permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the request code that PermissionUtils.callPermissions uses is handled.
        if (requestCode == PermissionUtils.MULTIPLE_PERMISSIONS) {
            if (PermissionUtils.isAllPermissionGranted(this)) {
                continueWithAllPermission();
            } else {
                // After a denial, any needed permission for which no rationale can be shown sets
                // the don't-ask-again flag.
                for (String permission : PermissionUtils.getListPermissionsNeeded()) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isDontShowAgainPermissionChecked = true;
                    }
                }

                // The dialog appears after every denial; its OK button requests again and Cancel
                // finishes the activity.
                showPermissionsRequiredDialog();
            }
        }
        // Called after local handling so the base activity also sees every permission result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionsRequiredDialog() {
        Dialog confirmationDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.stat_notify_error)
                .setMessage(R.string.you_have_to_accept_all_the_permissions)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                PermissionUtils.callPermissions(SplashActivity.this);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                SplashActivity.this.finish();
                            }
                        }).create();
        // Not cancellable and not dismissable by an outside tap, so the user must choose one of
        // the two buttons.
        confirmationDialog.setCancelable(false);
        confirmationDialog.setCanceledOnTouchOutside(false);
        confirmationDialog.show();
    }

    private void continueWithAllPermission() {
        checkGooglePlayServicesAvailability();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The only button dismisses and finishes, so the app cannot continue without the permissions.
     */
    private void showPermissionDeniedDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.alert_permission_title));
        alertDialog.setMessage(getString(R.string.alert_permission_text));
        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, getString(R.string.alert_permission_ok), (dialog, which) -> {
            dialog.dismiss();
            finish();

        });
        alertDialog.show();

    }

    /**
     * doInBackground sleeps 3000 ms off the main thread. onPostExecute then runs on the main
     * thread, starts LoggedOutActivity_ in a new task and finishes, so back does not return here.
     * An interrupt is only printed, and the hand-over still happens.
     */
    private class NextActivityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, LoggedOutActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
