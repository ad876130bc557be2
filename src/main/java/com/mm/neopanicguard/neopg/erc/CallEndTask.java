/*
 * Checks how long the most recent outgoing call to the dialer's number lasted. If it was under ten
 * seconds, it opens the alert screen that matches the current session profile.
 */
package com.mm.neopanicguard.neopg.erc;

import com.mm.neopanicguard.neopg.cache.Session;

class CallEndTask implements Runnable {

    final DialerUtil dialerUtil;

    CallEndTask(DialerUtil dialerUtil) {
        this.dialerUtil = dialerUtil;
    }

    @Override
    public void run() {

        // getDurationOfTheLastCall returns 0 when no matching outgoing call is logged, and 0
        // counts as short here, so the alert opens in that case too.
        if (dialerUtil.getDurationOfTheLastCall() < 10) {
            if (Session.PROFILE_CURRENT.equals("deterrent")) {
                dialerUtil.startdeterrent(dialerUtil.context);
            }
            if (Session.PROFILE_CURRENT.equals("personal")) {
                dialerUtil.startPersonalStealth(dialerUtil.context);
            }
            // The "personal" and "stealth" profiles open the same screen; any other profile value
            // opens nothing.
            if (Session.PROFILE_CURRENT.equals("stealth")) {
                dialerUtil.startPersonalStealth(dialerUtil.context);
            }

        }
    }
}
