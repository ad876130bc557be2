/*
 * Shows a running meeting timer and passes the user's extend, cancel and done actions to the host
 * activity through OnMeetingTimerInteractionListener. The timer text arrives by broadcast:
 * onResume registers a MeetingProgressReceiver for the meeting intent, and onStop unregisters it.
 * Each update sets the displayed time and the seconds count. Extend and cancel actions first
 * require an active network, and an extension must also keep the total within 24 hours. The
 * fragment registers with MainActivity so that it can move its done button when the bottom bar's
 * sticky state changes.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.Utils;

public class MeetingTimerFragment extends Fragment implements BottomBarStateListener {
    /**
     * These keys match the ones MeetingTimerFragment_ reads, so arguments set by newInstance land
     * in hourParam, minuteParam and mandownFlag.
     */
    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    private static final String MAN_DOWN_PARAM = "MANDOWN_PARAM";

    /**
     * Set in onAttach from the host context; it stays null if the host does not implement the
     * interface.
     */
    OnMeetingTimerInteractionListener meetingInteraction;

    TextView timerTextView;

    Button btnDone;

    boolean mandownFlag;

    int hourParam;

    int minuteParam;

    String time = "00:00:00";
    /**
     * Latest seconds value from the progress broadcast; checkTime adds the requested extension to
     * it.
     */
    private int seconds = 0;

    MeetingProgressReceiver meetingProgressReceiver;

    boolean isMeetingProgressReceiverRegistered = false;

    void add15min() {
        // The network check runs before the limit check, so with no connection the user sees the
        // connection error rather than the limit toast.
        if(isNetworkUnavailable()) return;
        if (checkTime(15)) return;
        meetingInteraction.onTimerUpdate(15);
    }

    void add1hour() {
        if(isNetworkUnavailable()) return;
        if (checkTime(60)) return;
        meetingInteraction.onTimerUpdate(60);
    }

    private boolean checkTime(int addTime) {
        // Example: with seconds at 85000, adding 15 minutes gives 85000 + 900 = 85900, which is
        // allowed. Adding 60 minutes gives 88600, which is over 86400, so a toast is shown and
        // true tells the caller to abort.
        if (seconds + addTime * 60 > 86400) { // 24 hour
            Toast.makeText(getActivity(), getString(R.string.max_time_meeting), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    void cancelMeeting() {
        if(isNetworkUnavailable()) return;
        meetingInteraction.onMeetingCancelEvent();
    }


    void initViews() {
        // Does nothing when detached; otherwise it hides the soft keyboard and the support action
        // bar for the timer screen.
        if (getActivity() == null) return;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
    }

    public static Fragment newInstance(int hour, int minute, boolean becauseOfMandown) {
        // Creates the subclass MeetingTimerFragment_, which reads these arguments back during its
        // onCreate.
        Fragment fragment = new MeetingTimerFragment_();
        Bundle args = new Bundle();
        args.putInt(HOUR_PARAM, hour);
        args.putInt(MINUTE_PARAM, minute);
        args.putBoolean(MAN_DOWN_PARAM, becauseOfMandown);
        fragment.setArguments(args);
        return fragment;
    }

    void goToHome() {
        // Ignores clicks that arrive after the fragment is no longer attached.
        if (!isAdded()) return;
        meetingInteraction.onMeetingGoToHome();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is expected to implement the listener; a failed cast is only printed, which
            // leaves meetingInteraction unset.
            meetingInteraction = (OnMeetingTimerInteractionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(boolean isSticky) {
        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom);
        int defaultBottomMargin = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        int stickyMarginBottom = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        // A null btnDone covers calls before the view is bound or after the subclass clears it in
        // onDestroyView.
        if (btnDone == null) return;
        Utils.animateButton(btnDone, isSticky, defaultMargin, defaultBottomMargin, stickyMarginBottom);
    }

    /**
     * Callbacks the host activity implements; this class calls onTimerUpdate with 15 or 60
     * minutes.
     */
    public interface OnMeetingTimerInteractionListener {
        void onTimerUpdate(int minutes);
        void onMeetingCancelEvent();
        void onMeetingGoToHome();
        void onMeetingTimeOver(Boolean faultTimer);
    }

    public class MeetingProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // The broadcast carries both the formatted time and the seconds count, and seconds
            // falls back to 0 when that extra is missing. The text view changes only when a time
            // string is present.
            time = paramIntent.getStringExtra("time");
            seconds = paramIntent.getIntExtra("seconds", 0);
            if (time != null) {
                timerTextView.setVisibility(View.VISIBLE);
                timerTextView.setText(time);
            }
        }
    }

    protected boolean isNetworkUnavailable(){
        // Returns true, which blocks the action, without any dialog when the fragment is detached
        // or there is no ConnectivityManager; the error dialog appears only when there is no
        // active network.
        if(getActivity() == null) return true;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) return true;
        if (connectivityManager.getActiveNetworkInfo() == null){
            Utils.showErrorDialog(getActivity(), getString(R.string.lost_data_connection));
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers only when no receiver exists; because onStop clears the field after
        // unregistering, each resume after a stop registers a new receiver.
        if (meetingProgressReceiver == null) {
            meetingProgressReceiver = new MeetingProgressReceiver();
            if(getActivity() == null) return;
            getActivity().registerReceiver(meetingProgressReceiver, new IntentFilter("com.mm.neopanicguard.neopg.MEETING_INTENT"));
            isMeetingProgressReceiverRegistered = true;
        }

        // Casts the host to MainActivity so that this fragment receives onStateChanged calls.
        if(getActivity() != null) ((MainActivity)getActivity()).setBottomBarStateListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            // Pairs with the registration in onResume; if unregistering throws, the field is still
            // cleared so that onResume can register again.
            if (meetingProgressReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(this.meetingProgressReceiver);
                meetingProgressReceiver = null;
            }
        } catch (Exception e) {
            meetingProgressReceiver = null;
        }
    }

};
