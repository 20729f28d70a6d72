package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.text.MarkerSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** The editor starts as the launcher starts it, and a page written in it can be found again. */
@RunWith(RobolectricTestRunner.class)
public class FiiNoteTest {
	private FiiNote note;

	@Before
	public void startFromLauncher() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherShowsTheEditorWithAPage() {
		assertTrue(note.editor.isShown());
		assertNotNull(AppSettings.editorState);
		assertNotNull(note.getCurrentPage());
	}

	@Test
	public void textWrittenIsSavedReopenedAndFound() {
		note.prepareInsert();
		note.editor.getText().insert(0, "shopping list: milk");
		assertTrue(note.save(false));
		String page = note.getCurrentPath();

		note.reloadNote();
		assertEquals("shopping list: milk", note.editor.getText().toString());

		note.openSearchResult(page, 0, "milk", true);
		assertEquals(15, note.editor.getSelectionStart());
		assertEquals(19, note.editor.getSelectionEnd());
	}

	@Test
	public void tagCountsOfTheShownPageAreRefreshedAfterALineIsEdited() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MarkerSpan tag = new MarkerSpan(6, 0, null);
		tag.text = "errands";
		tag.count = 7;
		AppSettings.editorState.pendingEdits.add(tag);
		AppSettings.editorState.pendingText = new FiiSpannableStringBuilder("milk\nbread");
		note.selectionHelper.selectedLine = 0;

		note.selectionHelper.applyToSelected(Color.RED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, tag.count);
	}
}
