/*
 * Captures microphone PCM on a background thread, measures each buffer's level through the owning
 * Mp3Recorder, and MP3-encodes only voiced audio into the recorder's file, appending to anything
 * already there. It reads and writes the owner's fields directly. The loop runs while state is
 * STATE_RECORDING. When voice rises above the threshold it adds a start time to marks, and after
 * more than two seconds of quiet it adds a whole-second length to durations. On STATE_STOPPED it
 * flushes the encoder, syncs the file and writes the index, and the finally block releases the
 * AudioRecord, closes the encoder and resets state.
 */
package com.selrara.fiirecorder;

import android.media.AudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AudioRecordThread extends Thread
{
	final Mp3Recorder recorder;

	public AudioRecordThread(Mp3Recorder aOwner)
	{
		recorder = aOwner;
	}

	@Override
	public final void run()
	{
		// -19 is Android's urgent-audio priority, so reads keep up with the hardware.
		android.os.Process.setThreadPriority(-19);
		int bufferReadResult;
		// 16 and 2 are mono input and 16-bit PCM. A non-positive result is an error code, and
		// resetting state lets start() be called again.
		int bufferSize = AudioRecord.getMinBufferSize(recorder.sampleRate, 16, 2);
		if (bufferSize <= 0)
		{
			recorder.resetState();
			return;
		}
		AudioRecord audioRecord = null;
		try
		{
			// Source 1 is the microphone, and the internal buffer is twice the minimum to leave
			// headroom between reads.
			audioRecord = new AudioRecord(1, recorder.sampleRate, 16, 2, bufferSize * 2);
		}
		catch (Exception e)
		{
			recorder.resetState();
			return;
		}
		short[] buffer = new short[bufferSize];

		// Sized as 1.25 bytes per sample plus 7200 for encoder output; for example, a bufferSize
		// of 4096 gives 12320 bytes.
		byte[] mp3buffer = new byte[(int)(bufferSize * 1.25D + 7200.0D)];
		FileOutputStream output = null;
		boolean started = false;
		long seg = 0;
		try
		{
			int silentSeconds = 0;
			File folder = new File(this.recorder.filePath);
			folder.getParentFile().mkdirs();
			// Append mode adds new frames after audio already in the file, so a stopped session
			// can be resumed into the same file.
			output = new FileOutputStream(folder, true);
			Mp3Recorder.initEncoder(this.recorder.sampleRate);
			audioRecord.startRecording();
			while (this.recorder.state == Mp3Recorder.STATE_RECORDING) {
				if (this.recorder.startTime != 0L) {
					this.recorder.duration = (System.currentTimeMillis() - this.recorder.startTime);
				}

				bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				if (bufferReadResult > 0) {
					double db = this.recorder.computeLevel(buffer, bufferReadResult);
					this.recorder.level = ((int)db);
					if (db >= this.recorder.threshold) {
						// Clearing silenced when voice returns makes the next quiet buffer start a
						// fresh silence timer.
						if (this.recorder.silenceStart != 0L) {
							this.recorder.silenced = false;
						}
						// Only the first loud buffer of a segment records its start in marks;
						// later loud buffers just keep encoding.
						if (!started) {
							started = true;
							seg = System.currentTimeMillis();
							if (this.recorder.startTime == 0L) {
								this.recorder.startTime = seg;
							}
							this.recorder.voiced = true;
							this.recorder.wasStarted = true;
							if (this.recorder.marks != null)
							{
								synchronized (this.recorder.marks)
								{
									this.recorder.marks.add(Long.valueOf(seg));
								}
							}

						}

						this.recorder.status = Mp3Recorder.STATUS_RECORDING;

						Mp3Recorder.writeEncoded(output, buffer, mp3buffer, bufferReadResult);
					}
					else
					{
						if (!this.recorder.silenced) {
							this.recorder.silenceStart = System.currentTimeMillis();
							this.recorder.silenced = true;
						}
						long silentTime = System.currentTimeMillis() - this.recorder.silenceStart;
						// Quiet longer than two seconds closes the segment. Shorter gaps are still
						// encoded, so brief pauses stay in the audio.
						if (silentTime > 2000L) {
							if (started) {
								started = false;
								if (this.recorder.marks != null) {
									// Counts whole seconds, truncated: a 2500 ms segment yields 2,
									// and a segment under one second adds no duration.
									long duration = (int) (System.currentTimeMillis() - seg) / 1000;
									if (duration != 0L)
									{
										synchronized (this.recorder.marks)
										{
											this.recorder.durations.add(Long.valueOf(duration));
										}
										silentSeconds = (int)duration;
									}
								}
							}

							this.recorder.status = Mp3Recorder.STATUS_PAUSED;
						} else if (!this.recorder.voiced) {
							continue;
						} else {
							this.recorder.status = Mp3Recorder.STATUS_RECORDING;
							if (this.recorder.getIndexString() != null) {
								Mp3Recorder.writeEncoded(output, buffer, mp3buffer, bufferReadResult);
							}

						}

					}

				}

			}

			// After a cancel, returning here skips the final segment, flush and index, but the
			// finally block still cleans up.
			if (this.recorder.state != Mp3Recorder.STATE_STOPPED)
				return;
			if (started) {
				if (this.recorder.marks != null) {
					long duration = (int) (System.currentTimeMillis() - seg) / 1000;
					if (duration != 0L) {
						silentSeconds = (int)duration;

						synchronized (this.recorder.marks)
						{
							this.recorder.durations.add(Long.valueOf(silentSeconds));
						}
					}
				}

			}

			// Guarantees at least one duration, so the index always has a value after the
			// semicolon.
			if (this.recorder.marks != null) {
				synchronized (this.recorder.marks) {
					if (this.recorder.durations.size() == 0) {
						this.recorder.durations.add(Long.valueOf(0L));
					}

				}

			}

			if (this.recorder.getIndexString() != null) {
				Mp3Recorder.writeFlush(output, mp3buffer);
			}
			output.flush();
			// Syncing pushes the audio to storage before the index is written, and nulling output
			// keeps the finally block from closing it twice.
			output.getFD().sync();
			output.close();
			output = null;
			this.recorder.writeIndex();
		} catch (Throwable throwable) {
			return;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				audioRecord.stop();
				audioRecord.release();
			} catch (Exception e) {
			}
			Mp3Recorder.close();
			this.recorder.resetState();
		}
	}
}
