/*
 * Polls the shared recorder's audio input while its state is MONITORING and stores each buffer's
 * peak as the level. It stops once another thread moves the state elsewhere.
 */
package com.dalnevio.spyrec;

class AudioReaderThread extends Thread {

    final AudioRecorder engine;

    AudioReaderThread(AudioRecorder audioRecorder) {
        engine = audioRecorder;
    }

    @Override
    public void run() {

        boolean keepRunning;

        // State and level are read and written only under the engine lock, so each level update
        // and its state check happen together.
        synchronized(engine) {
            keepRunning = engine.state == RecorderState.MONITORING;
        }
        // Initial read
        engine.audioRecord.read(engine.readBuffer, 0, engine.bufferSize);

        while (keepRunning) {
            engine.audioRecord.read(engine.readBuffer, 0, engine.bufferSize);
            int newLevel = engine.computePeak(engine.readBuffer);

            synchronized(engine) {
                engine.level = newLevel;
                keepRunning = engine.state == RecorderState.MONITORING;
            }
        }
    }


}
