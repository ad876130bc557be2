/*
 * Callback for bottom bar state changes, passing one boolean charging flag.
 */
package com.mm.neopanicguard.neopg.util;

public interface BottomBarStateListener {
    void onStateChanged(boolean isFlicCharging);
}
