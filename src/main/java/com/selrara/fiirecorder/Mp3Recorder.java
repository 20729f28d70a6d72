/*
 * Holds the settings and shared state of one recording session and drives the AudioRecordThread
 * that fills them in. start() spawns the thread, stop() and cancel() change state and join it, and
 * the thread sets state back to STATE_STOPPED when it exits. The thread writes level, status,
 * duration, marks and durations. marks also serves as the lock for both lists, which
 * getIndexString and writeIndex serialise as comma-joined start times and durations separated by a
 * semicolon. The class also supplies the gain and level computation and the static helpers that
 * copy encoder output into the file.
 */
package com.selrara.fiirecorder;

import com.android.cong.mediaeditdemo.audiomux.LameUtil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class Mp3Recorder extends LameUtil
{
	/**
	 * state controls the thread loop, while status reports what the latest buffer did.
	 */
	static final int STATE_STOPPED = 0;
	static final int STATE_RECORDING = 1;
	static final int STATE_CANCEL = 2;

	static final int STATUS_STOPPED = 0;
	static final int STATUS_RECORDING = 10;
	static final int STATUS_PAUSED = 20;

	String filePath;
	String indexPath;
	int sampleRate;
	AudioRecordThread thread;
	/**
	 * marks holds segment start times in epoch milliseconds and durations holds their lengths in
	 * seconds. Both lists are guarded by the marks lock, and a null marks turns off segment
	 * tracking.
	 */
	List<Long> marks;
	long startTime;
	boolean wasStarted;
	int state;
	public int status;
	List<Long> durations;
	int threshold;
	int gain;
	int level;
	long duration;
	private boolean ready = false;
	/**
	 * silenced and silenceStart track the current quiet stretch, and voiced becomes true on the
	 * first loud buffer.
	 */
	boolean silenced = false;
	long silenceStart = 0;
	boolean voiced = false;

	public Mp3Recorder(String filePath, String indexPath, List<Long> marks, List<Long> durations, int threshold, int gain)
	{
		this.state = STATE_STOPPED;
		this.status = STATUS_STOPPED;
		// The threshold and gain defaults set here are replaced by the constructor arguments
		// below.
		this.sampleRate = 44100;

		this.threshold = 10;
		this.gain = 100;
		this.startTime = 0;

		this.filePath = filePath;
		this.indexPath = indexPath;
		this.marks = marks;
		this.wasStarted = false;

		this.durations = durations;

		this.threshold = threshold;
		this.gain = gain;
	}

	public final void start()
	{
		// The guard stops a second thread from being started while one is already recording.
		if (state != STATE_RECORDING)
		{
			state = STATE_RECORDING;
			thread = new AudioRecordThread(this);
			thread.start();
		}
	}

	public final String getIndexString()
	{
		String out = null;
		// Without marks, an empty string means voice was detected and null means none was.
		if (marks == null) out = wasStarted ? "" : null;
		else
		{
			synchronized (marks)
			{
				// For example, marks 1000,5000 and durations 3 give "FIR:1000,5000;3". With no
				// marks yet the result is null, which the thread treats as nothing to flush.
				String data = join(marks.toArray(new Long[] { }));
				if (data != null) out = "FIR:" + data + ";" + join(durations.toArray(new Long[] { }));
			}
		}
		return out;
	}

	private static String join(Long[] segments)
	{
		String out = null;
		// Null or empty input gives null.
		if (segments != null && segments.length != 0)
		{
			StringBuilder sb = new StringBuilder(String.valueOf(segments[0]));
			for (int i = 1 ; i < segments.length ; i++)
			{
				sb.append(',').append(segments[i]);
			}
			return sb.toString();
		}
		return out;
	}

	public final void stop()
	{
		if (state == STATE_RECORDING)
		{
			// The thread sees STATE_STOPPED, closes the last segment, flushes and writes the
			// index, and joining waits for that so callers can read the finished file.
			state = STATE_STOPPED;
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void cancel()
	{
		if (state == STATE_RECORDING)
		{
			state = STATE_CANCEL;
			try
			{
				// The thread sees STATE_CANCEL and skips the flush and index write; joining waits
				// for it to finish before another recording can start.
				thread.interrupt();
				thread.join();
			}
			catch (Exception e)
			{
				try
				{
					thread.join();
				}
				catch (InterruptedException ignored)
				{
				}
			}
		}
	}

	public final long getDuration()
	{
		// Without marks, this is the time since the first voiced buffer, or the stored duration
		// before one has been heard.
		if (marks == null)
		{
			if (startTime != 0)
			{
				return System.currentTimeMillis() - startTime;
			}
		}
		else
		{
			// While recording, the thread updates duration on every buffer. Afterwards the result
			// is the span from the first to the last mark; for example, marks 1000 and 61000 give
			// 60000 ms.
			if (state != STATE_RECORDING)
			{
				synchronized (marks)
				{
					if (marks.size() > 1)
					{
						duration = (marks.get(marks.size() - 1).longValue() - marks.get(0).longValue());
					}
					else if (startTime != 0)
					{
						duration = (System.currentTimeMillis() - startTime);
					}
				}

			}
		}
		return duration;
	}

	void resetState()
	{
		state = STATE_STOPPED;
	}

	public final void setStartTime(long startTime2) {
		this.startTime = startTime2;
	}

	public final boolean isRecording()
	{
		return this.state == STATE_RECORDING;
	}

	public final int getThreshold() {
		return this.threshold;
	}

	public final void setThreshold(int value) {
		this.threshold = value;
	}

	public final int getGain() {
		return this.gain;
	}

	public final void setGain(int value) {
		this.gain = value;
	}

	public final void setGainLevel(int value) {
		this.gain = value;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void reset()
	{
		this.startTime = 0;
		this.duration = 0;
		this.wasStarted = false;
	}

	// Applies the gain (when above 100%) to the samples in place and returns the level in dB
	double computeLevel(short[] data, int startR)
	{
		int sum = 0;
		// For example, gain 150 turns a sample of 30000 into 45000, which is clamped to 32767.
		if (gain > 100)
		{
			int peak = 0;
			for (int i = 0; i < startR; ++i)
			{
				int sample = data[i] * gain / 100;
				if (sample > 32767)
				{
					data[i] = 32767;
				}
				else if (sample < -32768)
				{
					data[i] = -32768;
				}
				else
				{
					data[i] = (short)sample;
				}
				sum += Math.abs(data[i]);
				if (Math.abs(data[i]) > peak)
				{
					peak = Math.abs(data[i]);
				}
			}
		}
		else
		{
			for (int i = 0; i < startR; ++i)
			{
				sum += Math.abs(data[i]);
			}
		}
		// Mean absolute amplitude relative to full scale, in dB, offset by 65 and floored at 0. A
		// mean of 328 gives about -40 dB and a result of 26, and an all-zero buffer returns 0.
		return (sum == 0) ? 0.0D : Math.max(0, (int)(Math.log10(sum / 32768.0F / startR) * 20.0D) + 65);
	}

	public static void writeFlush(FileOutputStream outputStream, byte[] mp3buffer) {
		// A negative byte count from the encoder skips the write, and write errors are dropped.
		int recv = flush(mp3buffer);
		if (recv >= 0)
			try {
				outputStream.write(mp3buffer, 0, recv);
			} catch (IOException ignored) {
			}
	}

	public static void writeEncoded(FileOutputStream outputStream, short[] buffer, byte[] mp3buffer, int readSize)
	{
		// As in writeFlush, a negative result skips the write.
		int recv = encode(buffer, buffer, readSize, mp3buffer);
		if (recv >= 0) {
			try {
				outputStream.write(mp3buffer, 0, recv);
			}
			catch (IOException ignored)
			{
			}
		}
	}

	void writeIndex()
	{
		// Nothing is written when marks is null or empty. Otherwise indexPath is overwritten with
		// "marks;durations", without the "FIR:" prefix that getIndexString adds.
		if ((this.marks != null) && (this.marks.size() != 0))
		{
			FileWriter fw = null;
			BufferedWriter bw = null;
			try
			{
				fw = new FileWriter(this.indexPath);
				bw = new BufferedWriter(fw);
				synchronized (this.marks)
				{
					int len = this.marks.size();
					for (int i = 0; i < len; i++) {
						if (i == len - 1)
							bw.write(String.valueOf(this.marks.get(i)));
						else {
							bw.write(String.valueOf(this.marks.get(i)) + ",");
						}
					}
					bw.write(";");
					len = this.durations.size();
					for (int i = 0; i < len; i++) {
						if (i == len - 1)
							bw.write(String.valueOf(this.durations.get(i)));
						else
							bw.write(String.valueOf(this.durations.get(i)) + ",");
					}

				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (bw != null)
					try
					{
						bw.flush();
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fw != null)
					try
					{
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
}
