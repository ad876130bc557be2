// Stand-in for the Flic button library's FlicButtonListener: a button's connection and press events.
package io.flic.poiclib;

public interface FlicButtonListener {
    void onConnect(FlicButton button);

    void onReady(FlicButton button);

    void onDisconnect(FlicButton button, int status, boolean willReconnect);

    void onConnectionFailed(FlicButton button, int status);

    void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown);
}
