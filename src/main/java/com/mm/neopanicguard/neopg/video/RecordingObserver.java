/*
 * A single no-argument callback, recordingFinished, for implementers to receive.
 */
package com.mm.neopanicguard.neopg.video;

public interface RecordingObserver {
    void recordingFinished();
}
