/*
 * Starts RecordService with a "START" message and drives it through the interface a client would
 * get. After stopRecord, it checks that the service reports not recording, has a file over 1000
 * bytes at getPath, and that getPathCur's file exists.
 */
package com.selrara.fiirecorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void serviceRecordsToFileAndStops() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 44100));
				return size;
			}
		});
		ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class,
				new Intent().putExtra("MSG", "START")).create();
		// onBind is called directly and wrapped by asInterface, so no real bind through the system
		// is needed.
		IRecordService service = RecordServiceStub.asInterface(controller.get().onBind(new Intent()));
		// Delivers the intent given to buildService, with MSG set to START, using flags 0 and
		// start id 1.
		controller.startCommand(0, 1);
		// Audio accumulates in real time, so the test sleeps rather than idling the looper.
		Thread.sleep(500);
		assertTrue(service.isRecording());
		service.stopRecord();

		assertFalse(service.isRecording());
		assertTrue(service.isFile());
		assertTrue(new File(service.getPath()).length() > 1000);
		assertTrue(new File(service.getPathCur()).exists());
	}
}
