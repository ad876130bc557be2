// Stand-in for the Flic button library's FlicButtonAdapter: a FlicButtonListener that ignores every event.
package io.flic.poiclib;

public abstract class FlicButtonAdapter implements FlicButtonListener {
    @Override
    public void onConnect(FlicButton button) {
    }

    @Override
    public void onReady(FlicButton button) {
    }

    @Override
    public void onDisconnect(FlicButton button, int status, boolean willReconnect) {
    }

    @Override
    public void onConnectionFailed(FlicButton button, int status) {
    }

    @Override
    public void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
    }
}
