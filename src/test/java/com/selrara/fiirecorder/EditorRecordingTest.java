package com.selrara.fiirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** The editor records a voice memo through the recorder service and plays it back. */
@RunWith(RobolectricTestRunner.class)
public class EditorRecordingTest {
	private final MediaPlayer[] player = new MediaPlayer[1];

	@After
	public void clearSources() {
		ShadowAudioRecord.clearSource();
		ShadowMediaPlayer.setCreateListener(null);
	}

	@Test
	public void recordsFromTheEditorAndPlaysBack() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 44100));
				return size;
			}
		});
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
		// Android hands the editor the service's binder, and runs the starts it asks for. Paths
		// an earlier test left are resolved again, as on a first start.
		PathUtils.storageMode = -1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class).create();
		IBinder binder = controller.get().onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
				new ComponentName(app, RecordService.class), binder);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		LaunchPanel.showAudioRecorder(note);
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(note.audioRecorder.isRecording());

		// the recording bar's stop button, then the play button of the dialog it opens
		note.commandBar.okText.performClick();
		assertFalse(note.audioRecorder.isRecording());
		assertFalse(note.commandBar.mainText.getText().toString().startsWith("Recording"));
		String path = RecordServiceStub.asInterface(binder).getPath();
		assertTrue(new File(path).length() > 1000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		done.findViewById(R.id.play).performClick();

		assertTrue(note.audioPlayer.isVisible());
		// the recording's bar gives way to the player's
		assertFalse(note.commandBar.mainText.isShown());
		assertEquals(DataSource.toDataSource(path), shadowOf(player[0]).getDataSource());
		assertTrue(player[0].isPlaying());
		// the player bar's pause button shows its icon
		assertNotNull(((android.widget.ImageButton) note.findViewById(R.id.audio_pause)).getDrawable());

		// Insert puts the recording into the page's attachments and leaves no copy in the recorder's folder
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File attach = new File(AppSettings.editorState.getAttachmentDir());
		for (int i = 0; i < 100 && (attach.list() == null || attach.list().length == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, attach.list().length);
		assertEquals(0, new File(path).getParentFile().list().length);
	}

	@Test
	public void withoutThePermissionAsksForItInsteadOfRecording() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		LaunchPanel.showAudioRecorder(note);
		// the service is bound at the editor's start, and not told to start recording
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("MSG"));
		assertFalse(note.audioRecorder.isRecording());
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
				shadowOf(note).getLastRequestedPermission().requestedPermissions);
	}
}
