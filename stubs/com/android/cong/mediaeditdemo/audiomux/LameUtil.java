package com.android.cong.mediaeditdemo.audiomux;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the recorder's MP3 encoder: 16-bit mono PCM becomes a 64 kbps MPEG-1 Layer III
 * stream through jump3r, a Java port of LAME (de.sciss:jump3r). Its encoder takes a
 * javax.sound AudioFormat, which the JVM host has.
 */
public class LameUtil {

	private static LameEncoder encoder;

	/** Starts a new stream of mono samples at the rate. */
	public static synchronized void initEncoder(int sampleRate) {
		close();
		encoder = new LameEncoder(new AudioFormat(sampleRate, 16, 1, true, false), 64,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
	}

	/**
	 * Encodes samples of the left channel (the stream is mono) into mp3buf; answers the bytes
	 * written, or -1 without an encoder or when mp3buf is too small.
	 */
	public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
		if (encoder == null)
			return -1;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			pcm[2 * i] = (byte) left[i];
			pcm[2 * i + 1] = (byte) (left[i] >> 8);
		}
		byte[] chunk = new byte[encoder.getMP3BufferSize()];
		int step = encoder.getPCMBufferSize() & ~1;
		int written = 0;
		for (int off = 0; off < pcm.length; off += step) {
			int n = encoder.encodeBuffer(pcm, off, Math.min(step, pcm.length - off), chunk);
			if (n < 0 || written + n > mp3buf.length)
				return -1;
			System.arraycopy(chunk, 0, mp3buf, written, n);
			written += n;
		}
		return written;
	}

	/** Writes the last frames of the stream into mp3buf; answers their bytes, or -1. */
	public static synchronized int flush(byte[] mp3buf) {
		if (encoder == null)
			return -1;
		byte[] chunk = new byte[Math.max(mp3buf.length, encoder.getMP3BufferSize())];
		int n = encoder.encodeFinish(chunk);
		if (n < 0 || n > mp3buf.length)
			return -1;
		System.arraycopy(chunk, 0, mp3buf, 0, n);
		return n;
	}

	public static synchronized void close() {
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
	}
}
