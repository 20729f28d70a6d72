/*
 * Feeds a steady synthetic tone through Robolectric's AudioRecord shadow into Mp3Recorder for half
 * a second. It then checks that exactly one mark was recorded, that the output starts with an MPEG
 * audio frame header, and that the file is over 1000 bytes.
 */
package com.selrara.fiirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecorderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearSource() {
		// Removes the tone source, so later tests in the same process do not read from it.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void voiceIsRecordedAsMp3Frames() throws Exception {
		// a 440 Hz tone, loud enough to pass the threshold
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// t counts samples across calls, so each buffer continues the sine where the previous
			// one stopped instead of restarting at phase zero.
			long t;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 44100));
				return size;
			}
		});
		File mp3 = new File(folder.getRoot(), "record.mp3");
		List<Long> marks = new ArrayList<Long>();
		List<Long> durations = new ArrayList<Long>();
		Mp3Recorder recorder = new Mp3Recorder(mp3.getPath(), new File(folder.getRoot(), "record.fir").getPath(),
				marks, durations, 10, 100);
		recorder.start();
		// The real-time wait gives the recorder time to read and encode enough audio for the
		// 1000-byte check.
		Thread.sleep(500);
		recorder.stop();

		assertEquals(1, marks.size());
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(mp3);
		try {
			assertEquals(4, in.read(head));
		} finally {
			in.close();
		}
		// MPEG-1 Layer III frame sync
		assertEquals(0xFF, head[0] & 0xFF);
		// Masking with 0xFE drops the lowest bit, the CRC protection flag, so both 0xFA and 0xFB
		// pass.
		assertEquals(0xFA, head[1] & 0xFE);
		assertTrue(mp3.length() > 1000);
	}
}
