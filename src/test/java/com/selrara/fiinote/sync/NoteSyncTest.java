package com.selrara.fiinote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import local.syncstore.SyncStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		server.stop();
	}

	/** Starts a device with empty storage, signed in to the stand-in. */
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
	}

	@Test
	public void noteGoesUpAndComesDownToAnotherDevice() {
		device();
		NoteDocument note = new NoteDocument("##notes/", "n1", null, null);
		note.titleOverride = "Shopping";
		note.text = new FiiSpannableStringBuilder("milk and tea");
		note.textChanged = true;
		assertEquals(true, note.saveTo(null, SyncState.getInstance(), false, 0, true, false));
		assertEquals(0, new SyncThread().syncAll(null, null));
		assertNotNull(server.richText("reader", "n1"));

		device();
		assertNull(NoteRegistry.getNotesStore().getPage("n1"));
		assertEquals(0, new SyncThread().syncAll(null, null));
		NoteEntry page = NoteRegistry.getNotesStore().getPage("n1");
		assertNotNull(page);
		assertEquals("milk and tea", NoteDocument.loadEntry(page, -1, false).text.toString());
	}
}
