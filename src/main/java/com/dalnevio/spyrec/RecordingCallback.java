/*
 * Receives the recording name once the service has started recording.
 */
package com.dalnevio.spyrec;

public interface RecordingCallback {
    public void onRecordingStarted(String name);
}
