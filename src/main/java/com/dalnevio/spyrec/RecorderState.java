/*
 * Lists the recorder states that the service, worker threads and UI listeners switch on.
 */
package com.dalnevio.spyrec;

public enum RecorderState {
    UNINITIALIZED,
    IDLE,
    RECORDING,
    PAUSED,
    MONITORING
}
