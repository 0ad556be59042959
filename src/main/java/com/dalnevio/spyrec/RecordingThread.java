/*
 * Runs the capture loop while the recorder is RECORDING or PAUSED. Each pass reads one buffer;
 * only while RECORDING does it encode the buffer, append it to the file and advance the byte and
 * time counters. Every pass then publishes the peak level and may switch between RECORDING and
 * PAUSED: under auto-pause this follows silence timing, and in manual mode a loud input resumes
 * recording. The loop ends when the state leaves those two values or a write fails.
 */
package com.dalnevio.spyrec;

import android.util.Log;

import java.io.IOException;

class RecordingThread extends Thread {
    
    final AudioRecorder engine;

    RecordingThread( AudioRecorder audioRecorder ) {
        engine = audioRecorder;
    }
    
    @Override
    public void run() {
        // With no audio input, the recorder is marked UNINITIALIZED before the loop condition is
        // read.
        if ( engine.audioRecord == null ) {
            engine.setState(RecorderState.UNINITIALIZED);
        }

        boolean keepRunning;
        synchronized(engine) {
            // A null output file also keeps the loop from starting, but the in-loop check does not
            // test the file again.
            keepRunning = (engine.state == RecorderState.RECORDING || engine.state == RecorderState.PAUSED) && engine.file != null;
        }
        Log.v(this.getClass().getName(), "Recording thread started");

        int bytes;

        while (keepRunning) {

            // Reading continues while PAUSED, so the level stays current and can resume the
            // recording.
            bytes = engine.audioRecord.read(engine.readBuffer, 0, engine.bufferSize);
            
            if (engine.getState() == RecorderState.RECORDING) {
                try {
                    int encodedSize = engine.encodeChunk(engine.readBuffer, bytes, engine.encodedBuffer, engine.format);
                    Log.v(this.getName(), "Buffer encoded with result size: " + encodedSize);
                    engine.file.write(engine.encodedBuffer, 0, encodedSize);
                    engine.bytesWritten += encodedSize;
                    // Example: 4096 bytes with 2 channels and a sampleSize of 2 give 1024 samples
                    // per channel. At 44100 Hz the divisor is 44100 / 1000 = 44 by integer
                    // division, which adds 23 ms.
                    engine.elapsedMillis += ((bytes / engine.channels / engine.sampleSize) / (engine.sampleRate / 1000));
                    
                } catch (IOException e) {
                    // A failed write ends the reading, so the file keeps no gap; stop still
                    // finishes it.
                    Log.w(this.getClass().getName(), "Error writing to file", e);
                    break;
                }
            }
            
            int peak = engine.computePeak(engine.readBuffer);
            engine.setLevel(peak);
            
            if (engine.isAutoPause()) {
                if (engine.level < engine.getThreshold()) {
                    // A silenceStartTime of 0 means no silence is being timed, so the first quiet
                    // buffer starts the timer.
                    if (engine.silenceStartTime == 0) {
                        engine.silenceStartTime = System.currentTimeMillis();
                    } else {
                        // Example: with pauseTime 3000, the first quiet buffer read more than 3000
                        // ms after silence began pauses the recording.
                        if (engine.silenceStartTime + engine.pauseTime < System.currentTimeMillis()) {
                            engine.transitionState(RecorderState.PAUSED);
                        }
                    }
                } else {
                    // Any buffer at or above the threshold resets the silence timer and requests
                    // RECORDING, even when already recording.
                    engine.silenceStartTime = 0;
                    engine.transitionState(RecorderState.RECORDING);
                }
            } else { // Manual pause
                // In manual mode the thread never pauses by itself. It only resumes a paused
                // recording when the level rises above the threshold.
                if ( engine.isPaused() && engine.level > engine.getThreshold() ) {
                    engine.transitionState(RecorderState.RECORDING);
                }
            }
            
            synchronized(engine) {
                keepRunning = (engine.state == RecorderState.RECORDING || engine.state == RecorderState.PAUSED);
            }
        }
        Log.v(this.getClass().getName(), "Recording thread stopped");
    }


}
