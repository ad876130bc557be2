/*
 * Dials one fixed number during an alarm and provides helpers built around that call. The helpers
 * end the active call through the platform's hidden telephony service, read the call log for the
 * latest outgoing call to the same number, and open the deterrent or personal/stealth alert
 * screen. startCall registers a phone-state receiver and then dials, and stop unregisters that
 * receiver. The number given to the constructor is used both for dialing and for the call-log
 * lookup, so both always refer to the same destination.
 */
package com.mm.neopanicguard.neopg.erc;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;

import java.lang.reflect.Method;
import java.util.Calendar;

public class DialerUtil {

    private static final String TAG = DialerUtil.class.getSimpleName();
    /**
     * Used to register the receiver, start activities and query the call log; CallEndTask also
     * reads this field directly to start the alert screens.
     */
    Context context;
    CallEndReceiver receiver;
    /**
     * Set when the receiver is registered and cleared by stop, so registration happens at most
     * once until stop runs.
     */
    private boolean isRegistred = false;
    private String number;
    private long timeEnd;
    private long timeStart;

    public DialerUtil(Context context, String number) {
        this.context = context;
        this.number = number;

    }

    public void startCall() {
        Log.d(TAG, "startCall");
        // Dials only while the session is in a real or test alarm; in any other state nothing is
        // registered and no call is made.
        if (!(Storage.AppState.ALARM.equals(Session.appState) || Storage.AppState.TEST_ALARM.equals(Session.appState))) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        receiver = new CallEndReceiver();

        if (!isRegistred) {
            context.registerReceiver(receiver, intentFilter);
            isRegistred = true;
        }

        doCall();
    }

    private void doCall() {
        // Records the wall-clock time at which dialing begins.
        timeStart = Calendar.getInstance().getTimeInMillis();

        // ACTION_CALL places the call directly instead of opening the dialer.
        // FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public void stop() {
        Log.d(TAG, "stopDialing");
        Log.d(TAG, "isRegistred: " + isRegistred);
        // The flag is cleared before unregistering, and any exception from unregisterReceiver,
        // such as for a receiver this context does not hold, is swallowed.
        if (isRegistred) {
            isRegistred = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {

            }
        }
    }

    // Hangs up the active call through the hidden ITelephony interface via reflection
    public void endCall() {

        try {

            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";
            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Class<?> serviceManagerClass;
            Class<?> serviceManagerNativeClass;

            Method telephonyEndCall;
            Method getService;
            Object telephonyObject;

            Object serviceManagerObject;
            telephonyClass = Class.forName(telephonyName);
            // Treats the first nested class of the telephony interface as its stub, which supplies
            // the static asInterface used below.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class
                    .forName(serviceManagerNativeName);

            getService = serviceManagerClass.getMethod("getService",
                    String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod(
                    "asInterface", IBinder.class);

            // asInterface is invoked statically, with a null receiver, on a placeholder binder to
            // obtain a service-manager object on which getService can be called.
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(
                    serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface",
                    IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);

            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration in seconds of the newest outgoing call-log entry whose number equals
     * the dialer's number, or 0 if there is none.
     */
    int getDurationOfTheLastCall() {
        StringBuffer sb = new StringBuffer();
        ContentResolver cr = context.getContentResolver();
        // Sorting by date descending makes the first match the most recent call.
        Cursor managedCursor = cr.query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
        int number = managedCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
        int type = managedCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
        int duration = managedCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);

        while (managedCursor.moveToNext()) {
            String phNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            // Every row's duration is parsed, including rows that are skipped; a non-numeric value
            // throws NumberFormatException.
            int callDuration = Integer.parseInt(managedCursor.getString(duration));
            switch (Integer.parseInt(callType)) {
                case android.provider.CallLog.Calls.OUTGOING_TYPE:
                    // contentEquals requires an exact string match, so "+441234" does not match
                    // "01234". The cursor is closed on both the match path and the end-of-rows
                    // path.
                    if (phNumber.contentEquals(this.number)) {
                        managedCursor.close();
                        return callDuration;
                    }
                    break;

            }
        }
        managedCursor.close();
        return 0;
    }

    /**
     * Starts the deterrent alert screen as a new task and marks it with the FROM_RECEIVER extra.
     * startPersonalStealth does the same for the personal/stealth screen.
     */
    final void startdeterrent(Context context) {

        Intent service = new Intent(
                context, DeterrentAlertActivity_.class
        );
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.putExtra("FROM_RECEIVER", true);

        context.startActivity(service);
    }

    final void startPersonalStealth(Context context) {

        Intent service = new Intent(
                context, PersonalStealthAlertActivity_.class
        );
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.putExtra("FROM_RECEIVER", true);

        context.startActivity(service);
    }

    /**
     * The receiver that startCall registers for phone-state-change broadcasts.
     */
    class CallEndReceiver extends BroadcastReceiver {

        private CallEndReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

}
