/*
 * Robolectric tests that save a note into the notebook store, drop the in-memory registry and read
 * it back from storage, and that lock a note so only its password opens it. freshStart runs before
 * each test and clears the static storage mode, registry, settings instance and password, so each
 * test resolves its storage again. writeNote is the helper both tests share: it creates the
 * "##work" notebook, adds a page and saves its text. initStorage must run before writeNote,
 * because the helper takes the notes store from the registry.
 */
package com.selrara.fiinote.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteRegistryTest {

	@Before
	public void freshStart() {
		// Each test has its own app folder: the storage paths, stores and settings that an
		// earlier test left are resolved again, as on a first start.
		PathUtils.storageMode = -1;
		NoteRegistry.reset(true);
		AppSettings.instance = null;
		AppSettings.password = null;
	}

	/**
	 * Each step is asserted, so a failed notebook creation or save stops the test here rather than
	 * at the later read-back.
	 */
	private static NoteEntry writeNote(Context ctx, String text) {
		NotebookManager notes = NoteRegistry.getNotesStore();
		assertTrue(notes.createTag(ctx, "##work", 0, null));
		NoteEntry page = notes.newPage(ctx, "##work", System.currentTimeMillis());
		NoteDocument doc = new NoteDocument(page.folder, page.fileName, null, null);
		doc.text = new FiiSpannableStringBuilder(text);
		// The new text is flagged as changed before save, the state that save is given here.
		doc.textChanged = true;
		assertTrue(doc.save(ctx, false, false, true));
		return page;
	}

	@Test
	public void aNotebookAndItsNoteAreReadBackAfterARestart() {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NoteEntry page = writeNote(ctx, "hello");

		// Dropping the registry and calling initStorage again with false stands in for a fresh app
		// start that reads what is on disk; 0 is the result the test requires.
		NoteRegistry.reset(true);
		assertEquals(0, NoteRegistry.initStorage(ctx, false));
		assertTrue(NoteRegistry.getNotesStore().hasTag("##work"));
		NoteEntry again = NoteRegistry.findNote(page.fileName, null);
		assertNotNull(again);
		assertEquals("hello", NoteDocument.loadEntry(again, -1, false).text.toString());
	}

	@Test
	public void aNoteWithAPasswordOpensOnlyWithIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NoteEntry page = writeNote(ctx, "secret");
		// The page is encrypted from the old password "" to "pw", and the call must report
		// success.
		assertTrue(NoteRegistry.encryptNotes(ctx, NoteRegistry.getNotesStore(), new String[]{page.fileName}, "", "pw", null));

		NoteDocument stored = NoteDocument.loadEntry(NoteRegistry.findNote(page.fileName, null), -1, false);
		assertTrue(stored.encoded);
		// Any exception counts as refusal of the wrong password; only the right one may go on to
		// restore the plain text.
		try {
			stored.decryptContent("wrong");
			fail("opened with a wrong password");
		} catch (Exception expected) {
		}
		stored.decryptContent("pw");
		assertEquals("secret", stored.text.toString());
	}
}
