/*
 * Tests the FiiNote editor under Robolectric, starting it before each test as the launcher does,
 * with external storage marked mounted and the main looper idled so posted startup work has run.
 * Tests drive the activity's own methods and views and then check the static AppSettings state
 * (editorState, currentPage) that the editor and its helpers share. The open helper instead builds
 * a fresh editor from a fiinote_open link with RUN_SELF set, which is the route the notification
 * buttons and other screens take.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.text.MarkerSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URLEncoder;
import java.time.Duration;

/** The editor starts as the launcher starts it, and a page written in it can be found again. */
@RunWith(RobolectricTestRunner.class)
public class FiiNoteTest {
	/**
	 * Rebuilt before each test, so no test sees another's editor instance, though AppSettings
	 * statics carry over.
	 */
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

	/** A page closed with no other opened, as moving it to another notebook does: the editor still resumes. */
	@Test
	public void editorResumesAfterItsPageWasClosed() {
		// Closing the current page leaves the editor with none open; the pause and resume that
		// follow must still show the editor.
		note.closePage(note.getCurrentPath(), true, false);
		note.onPause();
		note.onResume();
		assertTrue(note.editor.isShown());
	}

	@Test
	public void textWrittenIsSavedReopenedAndFound() {
		note.prepareInsert();
		note.editor.getText().insert(0, "shopping list: milk");
		assertTrue(note.save(false));
		String page = note.getCurrentPath();

		// The reloaded text must equal what was typed, so the save must have kept it.
		note.reloadNote();
		assertEquals("shopping list: milk", note.editor.getText().toString());

		note.openSearchResult(page, 0, "milk", true);
		// "milk" starts at index 15 in "shopping list: milk" ("shopping list:" is 14 characters,
		// then a space), so the selection runs from 15 to 19.
		assertEquals(15, note.editor.getSelectionStart());
		assertEquals(19, note.editor.getSelectionEnd());

		// the side menu's Find in page: the find bar takes the toolbar's room, not the page's, and
		// the toolbar is back once the bar is cancelled
		findInPage("milk");
		// getLocationInWindow fills x and y; the cancel button's bottom edge must sit at or above
		// the editor's top, so the bar does not cover the text.
		int[] bar = new int[2], text = new int[2];
		View next = note.findViewById(R.id.sb_cancel);
		next.getLocationInWindow(bar);
		note.editor.getLocationInWindow(text);
		assertTrue(bar[1] + next.getHeight() <= text[1]);
		// A word that is not on the page; cancelling afterwards must still bring the toolbar back.
		findInPage("pear");
		note.findViewById(R.id.sb_cancel).performClick();
		assertTrue(note.findViewById(R.id.toolbar_container).isShown());
	}

	/**
	 * Opens the search bar, types the word, clicks the view with id remove, and idles so work
	 * posted to the main looper has run.
	 */
	private void findInPage(String word) {
		note.showSearch();
		((EditText) note.findViewById(R.id.text)).setText(word);
		note.findViewById(R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tagCountsOfTheShownPageAreRefreshedAfterALineIsEdited() {
		// AsyncTasks then run their background work on the calling thread, so the refresh
		// completes inside the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Seeded with a count of 7 so the assertion can only pass if the refresh writes a new
		// value.
		MarkerSpan tag = new MarkerSpan(6, 0, null);
		tag.text = "errands";
		tag.count = 7;
		AppSettings.editorState.pendingEdits.add(tag);
		AppSettings.editorState.pendingText = new FiiSpannableStringBuilder("milk\nbread");
		note.selectionHelper.selectedLine = 0;

		note.selectionHelper.applyToSelected(Color.RED);
		// Advances the paused looper 500 ms so delayed refresh work runs before the count is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, tag.count);
	}

	/**
	 * Each call builds a separate editor activity from a fiinote_open link and idles the looper,
	 * so the link's job has run before the activity is returned.
	 */
	private static FiiNote open(String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiiNote.class).putExtra("RUN_SELF", true)
				.setData(Uri.parse("fiinote_open://" + link));
		FiiNote opened = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	@Test
	public void linksOfNotificationButtonsAndOtherScreensRunTheirJobInTheEditor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Creates the notebook first so the links below name one that exists.
		NoteRegistry.getNotesStore().createTag(app, "##trip plans", 0, null);
		// Encoded because the path holds '#', '/' and a space, and a raw '#' would start a Uri
		// fragment.
		String trip = URLEncoder.encode("b##notes/##trip plans", "UTF-8");
		// the notebook notification's camera and microphone buttons, on a new page of that notebook
		open("14+" + trip);
		assertEquals("##notes/##trip plans", AppSettings.currentPage.category);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
				shadowOf(open("13+" + trip)).getLastRequestedPermission().requestedPermissions);
		// the calendar notification's add button, and the home screen's shop search
		assertTrue(open("11").findViewById(R.id.total_alarms).isShown());
		assertTrue(open("31").menuBar.isShowing());
	}
}
