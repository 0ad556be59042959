package com.dalnevio.spyrec.ogg;

/**
 * These methods are implemented in native code; this class declares them and loads their libraries.
 */
public class Encoder {

	static {
		// Loaded here too, so the service can encode when no RecorderActivity ran in this process.
		System.loadLibrary("ogg");
		System.loadLibrary("vorbis");
		System.loadLibrary("vorbis-stream");
	}
	
	public native int initialize(int channels, int sampleRate, int quality, int speed, boolean useOgg, byte[] header);
	public native int encodeBuffer(byte[] pcm, byte[] ogg, int pcmOffset);
	public native int encodeFinish(byte[] ogg, int posOffset);
}
