package com.selrara.fiinote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import local.syncstore.SyncStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {
	SyncStoreServer server;
	Context context;

	@Before
	public void start() throws Exception {
		server = new SyncStoreServer(0);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		SyncThread.shutdown();
		AppSettings.getInstance(context).autoSync = 0;
		server.stop();
	}

	/** Starts a device with empty storage, signed in to the stand-in, syncing by itself. */
	private void device() {
		NoteRegistry.reset(true);
		SyncState.reset(false);
		CommonUtils.deleteFileTree(PathUtils.getHomeDir(context));
		PathUtils.initDirs(context);
		NoteRegistry.initStorage(context, false);
		SyncState.load(context);
		SyncState state = SyncState.getInstance();
		state.token = "reader";
		state.expiryToken = System.currentTimeMillis() + "a" + "device";
		AppSettings.baseUrl = server.url();
		AppSettings.getInstance(context).autoSync = 3600000;
	}

	/** Wakes the sync worker, as a saved change does, and waits until its round is done. */
	private static void syncNow(Callable<Boolean> done) throws Exception {
		SyncThread.getInstance();
		SyncThread.forceSync();
		for (int i = 0; i < 400 && !(done.call() && SyncThread.instance.waiting); i++)
			Thread.sleep(25);
	}

	@Test
	public void noteGoesUpAndComesDownToAnotherDevice() throws Exception {
		device();
		NoteDocument note = new NoteDocument("##notes/", "n1", null, null);
		note.titleOverride = "Shopping";
		note.text = new FiiSpannableStringBuilder("milk and tea");
		note.textChanged = true;
		assertEquals(true, note.saveTo(null, SyncState.getInstance(), false, 0, true, false));
		syncNow(() -> server.richText("reader", "n1") != null);
		assertNotNull(server.richText("reader", "n1"));

		device();
		assertNull(NoteRegistry.getNotesStore().getPage("n1"));
		syncNow(() -> NoteRegistry.getNotesStore().getPage("n1") != null);
		NoteEntry page = NoteRegistry.getNotesStore().getPage("n1");
		assertNotNull(page);
		assertEquals("milk and tea", NoteDocument.loadEntry(page, -1, false).text.toString());
	}

	@Test
	public void settingChangedInTheEditorGoesUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		device();
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		shadowOf(Looper.getMainLooper()).idle();
		SeekBar speed = (SeekBar) note.findViewById(R.id.writeSpeed);
		int was = NotePreferences.getInstance().maxWidth;
		speed.setProgress(speed.getProgress() == 0 ? 1 : 0);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertNotEquals(was, NotePreferences.getInstance().maxWidth);
		syncNow(() -> server.setting("reader", 4) != null);
		// the write speed is the fifth number of the settings
		assertEquals(NotePreferences.getInstance().maxWidth, (int) server.setting("reader", 4));
	}
}
