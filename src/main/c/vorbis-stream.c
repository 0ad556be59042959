/*
 * Natives of com.dalnevio.spyrec.ogg.Encoder: 16-bit little-endian PCM in, Ogg Vorbis pages out,
 * on libvorbisenc and libogg. One stream is encoded at a time.
 */
#include <jni.h>
#include <stdlib.h>
#include <time.h>
#include <vorbis/vorbisenc.h>

static ogg_stream_state stream;
static vorbis_info info;
static vorbis_comment comment;
static vorbis_dsp_state dsp;
static vorbis_block block;
static int stream_channels;

/* Copies a page into out at *pos, as far as out has room. */
static void copy_page(JNIEnv *env, jbyteArray out, jint *pos, ogg_page *page)
{
	jint room = (*env)->GetArrayLength(env, out) - *pos;
	jint header = page->header_len < room ? page->header_len : room;
	jint body = page->body_len < room - header ? page->body_len : room - header;
	(*env)->SetByteArrayRegion(env, out, *pos, header, (jbyte *) page->header);
	(*env)->SetByteArrayRegion(env, out, *pos + header, body, (jbyte *) page->body);
	*pos += header + body;
}

/* Encodes what the analysis buffer holds and writes the finished pages to out from pos. */
static jint drain(JNIEnv *env, jbyteArray out, jint pos)
{
	ogg_packet packet;
	ogg_page page;
	while (vorbis_analysis_blockout(&dsp, &block) == 1) {
		vorbis_analysis(&block, NULL);
		vorbis_bitrate_addblock(&block);
		while (vorbis_bitrate_flushpacket(&dsp, &packet)) {
			ogg_stream_packetin(&stream, &packet);
			while (ogg_stream_pageout(&stream, &page)) {
				copy_page(env, out, &pos, &page);
			}
		}
	}
	return pos;
}

/* Starts a stream at quality tenths (0 to 10) and writes its header pages; returns their size. */
JNIEXPORT jint JNICALL Java_com_dalnevio_spyrec_ogg_Encoder_initialize(JNIEnv *env, jobject self, jint channels, jint sampleRate, jint quality, jint speed,
		jboolean useOgg, jbyteArray header)
{
	ogg_packet identification, comments, codebooks;
	ogg_page page;
	jint pos = 0;
	stream_channels = channels;
	vorbis_info_init(&info);
	if (vorbis_encode_init_vbr(&info, channels, sampleRate, quality / 10.0f) != 0) {
		vorbis_info_clear(&info);
		return -1;
	}
	vorbis_comment_init(&comment);
	vorbis_analysis_init(&dsp, &info);
	vorbis_block_init(&dsp, &block);
	srand(time(NULL));
	ogg_stream_init(&stream, rand());
	vorbis_analysis_headerout(&dsp, &comment, &identification, &comments, &codebooks);
	ogg_stream_packetin(&stream, &identification);
	ogg_stream_packetin(&stream, &comments);
	ogg_stream_packetin(&stream, &codebooks);
	while (ogg_stream_flush(&stream, &page)) {
		copy_page(env, header, &pos, &page);
	}
	return pos;
}

/* Encodes the first pcmOffset bytes of pcm; returns the size of the pages written to ogg. */
JNIEXPORT jint JNICALL Java_com_dalnevio_spyrec_ogg_Encoder_encodeBuffer(JNIEnv *env, jobject self, jbyteArray pcm, jbyteArray ogg, jint pcmOffset)
{
	int frames = pcmOffset / 2 / stream_channels;
	jbyte *samples = (*env)->GetByteArrayElements(env, pcm, NULL);
	float **buffer = vorbis_analysis_buffer(&dsp, frames);
	for (int i = 0; i < frames; i++) {
		for (int c = 0; c < stream_channels; c++) {
			int at = (i * stream_channels + c) * 2;
			buffer[c][i] = (short) ((samples[at] & 0xff) | (samples[at + 1] << 8)) / 32768.0f;
		}
	}
	(*env)->ReleaseByteArrayElements(env, pcm, samples, JNI_ABORT);
	vorbis_analysis_wrote(&dsp, frames);
	return drain(env, ogg, 0);
}

/* Ends the stream, writing its last pages to ogg from posOffset; returns their size. */
JNIEXPORT jint JNICALL Java_com_dalnevio_spyrec_ogg_Encoder_encodeFinish(JNIEnv *env, jobject self, jbyteArray ogg, jint posOffset)
{
	jint end;
	vorbis_analysis_wrote(&dsp, 0);
	end = drain(env, ogg, posOffset);
	ogg_stream_clear(&stream);
	vorbis_block_clear(&block);
	vorbis_dsp_clear(&dsp);
	vorbis_comment_clear(&comment);
	vorbis_info_clear(&info);
	return end - posOffset;
}
