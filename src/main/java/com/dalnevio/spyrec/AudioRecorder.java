package com.dalnevio.spyrec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.dalnevio.spyrec.ogg.Encoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Recording engine: reads 16-bit mono PCM from the microphone and writes it as WAV (a 44-byte RIFF
 * header and raw PCM) or as Ogg Vorbis through the native Encoder. RecordingThread runs it while
 * recording or paused, AudioReaderThread while monitoring.
 */
class AudioRecorder {

	/**
	 * The highest peak a 16-bit sample gives.
	 */
	static final int MAX_LEVEL = 32767;
	static final int WAV_HEADER_SIZE = 44;

	AudioRecord audioRecord;
	RecorderState state = RecorderState.UNINITIALIZED;
	RandomAccessFile file;
	String filePath;
	RecordQuality quality;
	RecordFormat format;
	byte[] readBuffer;
	byte[] encodedBuffer;
	int bufferSize;
	int channels = 1;
	int sampleSize = 2;
	int sampleRate;
	long bytesWritten;
	long elapsedMillis;
	volatile int level;
	/**
	 * Percent (0-100) of MAX_LEVEL.
	 */
	int threshold;
	int pauseTime;
	boolean autoPause;
	/**
	 * When the current silence began, or 0 while there is sound.
	 */
	long silenceStartTime;
	Encoder encoder;
	Thread thread;

	AudioRecorder(RecordQuality quality) {
		this.quality = quality;
		sampleRate = quality == RecordQuality.HQ ? 44100 : 16000;
		// Chunks of 100 ms.
		bufferSize = sampleRate / 10 * channels * sampleSize;
		readBuffer = new byte[bufferSize];
		// Room for a chunk of PCM, or for the Ogg pages of a chunk or of the stream's headers.
		encodedBuffer = new byte[bufferSize + 65536];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			state = RecorderState.IDLE;
		} else {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Opens the file, writes its header and starts RecordingThread. The state stays UNINITIALIZED
	 * when the audio input or the file can't be opened.
	 */
	void startRecording(String path, RecordFormat format, boolean paused) {
		if (audioRecord == null) {
			return;
		}
		filePath = path;
		this.format = format;
		try {
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			if (format == RecordFormat.OGG) {
				encoder = new Encoder();
				file.write(encodedBuffer, 0, encoder.initialize(channels, sampleRate, quality == RecordQuality.HQ ? 5 : 1, 0, true, encodedBuffer));
			} else {
				file.write(wavHeader(sampleRate, channels, sampleSize));
			}
		} catch (IOException e) {
			Log.w(getClass().getName(), "Cannot open " + path, e);
			setState(RecorderState.UNINITIALIZED);
			return;
		}
		setState(paused ? RecorderState.PAUSED : RecorderState.RECORDING);
		audioRecord.startRecording();
		thread = new RecordingThread(this);
		thread.start();
	}

	void startMonitoring() {
		if (audioRecord != null) {
			setState(RecorderState.MONITORING);
			audioRecord.startRecording();
			thread = new AudioReaderThread(this);
			thread.start();
		}
	}

	/**
	 * Ends the reading thread, releases the audio input and finishes the file, if one is open.
	 */
	void stop() {
		setState(RecorderState.IDLE);
		try {
			if (thread != null) {
				thread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		if (file != null) {
			try {
				if (format == RecordFormat.OGG) {
					file.write(encodedBuffer, 0, encoder.encodeFinish(encodedBuffer, 0));
				}
				file.close();
			} catch (IOException e) {
				Log.w(getClass().getName(), "Error finishing " + filePath, e);
			}
			file = null;
			if (format == RecordFormat.WAVE) {
				fixWavHeader(new File(filePath));
			}
		}
	}

	int encodeChunk(byte[] pcm, int bytes, byte[] encoded, RecordFormat format) {
		if (format == RecordFormat.OGG) {
			return encoder.encodeBuffer(pcm, encoded, bytes);
		}
		// WAV holds the PCM as it is read: 16-bit little-endian.
		System.arraycopy(pcm, 0, encoded, 0, bytes);
		return bytes;
	}

	/**
	 * The highest absolute value of the 16-bit little-endian samples in the buffer.
	 */
	int computePeak(byte[] pcm) {
		int peak = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		return Math.min(peak, MAX_LEVEL);
	}

	synchronized RecorderState getState() {
		return state;
	}

	synchronized void setState(RecorderState newState) {
		state = newState;
	}

	/**
	 * Switches between RECORDING and PAUSED; a stopped recorder stays stopped.
	 */
	synchronized void transitionState(RecorderState newState) {
		if (state == RecorderState.RECORDING || state == RecorderState.PAUSED) {
			state = newState;
		}
	}

	synchronized void setLevel(int level) {
		this.level = level;
	}

	synchronized boolean isPaused() {
		return state == RecorderState.PAUSED;
	}

	boolean isAutoPause() {
		return autoPause;
	}

	/**
	 * The threshold in level units.
	 */
	int getThreshold() {
		return threshold * MAX_LEVEL / 100;
	}

	int getElapsedSeconds() {
		return (int) (elapsedMillis / 1000);
	}

	static byte[] wavHeader(int sampleRate, int channels, int sampleSize) {
		ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF and data sizes stay 0 until fixWavHeader sets them from the file's length.
		header.put("RIFF".getBytes()).putInt(0).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
		header.putInt(sampleRate).putInt(sampleRate * channels * sampleSize).putShort((short) (channels * sampleSize)).putShort((short) (sampleSize * 8));
		header.put("data".getBytes()).putInt(0);
		return header.array();
	}

	/**
	 * Sets the RIFF and data sizes of a WAV file from its length. Anything that is not a RIFF WAVE
	 * file is left untouched.
	 */
	static void fixWavHeader(File wavFile) {
		try (RandomAccessFile raf = new RandomAccessFile(wavFile, "rw")) {
			byte[] magic = new byte[12];
			if (raf.length() < WAV_HEADER_SIZE || raf.read(magic) != magic.length) {
				return;
			}
			String riff = new String(magic, "US-ASCII");
			if (riff.startsWith("RIFF") && riff.endsWith("WAVE")) {
				raf.seek(4);
				raf.writeInt(Integer.reverseBytes((int) (raf.length() - 8)));
				raf.seek(WAV_HEADER_SIZE - 4);
				raf.writeInt(Integer.reverseBytes((int) (raf.length() - WAV_HEADER_SIZE)));
			}
		} catch (IOException e) {
			Log.w(AudioRecorder.class.getName(), "Cannot fix " + wavFile, e);
		}
	}
}
