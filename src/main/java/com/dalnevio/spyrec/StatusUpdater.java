/*
 * Acts as a one-second tick on the service handler. It counts ticks, stops a recording once its
 * elapsed seconds reach recordLimit, and otherwise refreshes the notification. During monitoring
 * it stops the recorder after more than five ticks. It reposts itself only when no stop occurred,
 * so any other state, or a null recorder, ends the loop.
 */
package com.dalnevio.spyrec;

class StatusUpdater implements Runnable {
    
    final RecorderService service;

    StatusUpdater(RecorderService recorderService) {
        service = recorderService;
    }
    
    @Override
    public void run() {
        service.elapsed++;
        
        if (service.recorder != null) {
            RecorderState state = service.recorder.getState();
            if (state == RecorderState.RECORDING || state == RecorderState.PAUSED) {
                if (service.recorder.getElapsedSeconds() >= service.recordLimit) {
                    service.stopRecording();
                } else {
                    service.updateNotification(state);
                    service.handler.postDelayed(service.tickRunnable, 1000);
                }
            } else if (state == RecorderState.MONITORING) {
                // Because elapsed is incremented at the top of each run, monitoring stops on the
                // run where it reaches 6.
                if (service.elapsed > 5) {
                    service.stopRecorder();
                } else { 
                    service.handler.postDelayed(service.tickRunnable, 1000);
                }
            }
        }
    }


}
