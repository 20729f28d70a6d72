package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.HistoryUtil;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.gartabex.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Arrays;

/**
 * Builds one history version of the editor's page and exercises the revision-history dialog with
 * it. The page is saved, its file is copied to the cache, and HistoryUtil stores the copy as a
 * version. A row's date must follow locale index 1, day first, and clicking the row must start
 * FiiNoteViewer with the version's path in SOURCE_FILE. In delete mode, a tap on a row's box ticks
 * it and the title counts "1 / 1". The page is then changed, and the viewer built from the
 * captured intent writes the version back over it through its first menu item. After pause and
 * resume the editor shows the restored, empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class RevisionHistoryDialogTest {
	/** The page's revision list opens an earlier version in the viewer, whose menu saves it as the page, and the editor shows it; a version's box ticks it for deletion. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void earlierVersionOpensForRestore() throws Exception {
		ActivityController<FiiNote> editor = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup();
		FiiNote note = editor.get();
		NoteDocument page = AppSettings.editorState;
		// Saved before copying so the page file exists on disk with the content the version is
		// meant to hold.
		page.save(note, false, false, true);
		File copy = new File(note.getCacheDir(), "old.note");
		Files.copy(new File(page.getNoteFilePath()).toPath(), copy.toPath());
		HistoryUtil.saveHistory(page.noteName, copy, 1);
		// versions[0] is the one version compared against in every later check.
		File[] versions = HistoryUtil.listHistories(page.noteName);

		// the version's date follows the date format set, day first here
		NotePreferences.setLocaleIndex(note, 1);
		note.showRevisionHistory();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String info = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.restore_info)).getText().toString();
		// The locale index is reset before the assertion, so it is reset even when the date check
		// fails.
		NotePreferences.setLocaleIndex(note, 0);
		// The row text is passed as the message, so a failure shows what was rendered.
		assertTrue(info, info.contains(new SimpleDateFormat("dd-MM-yyyy").format(new Date(versions[0].lastModified()))));
		list.getAdapter().getView(0, null, list).performClick();

		Intent viewer = null;
		// The viewer may start only after work off the main thread, so the test polls up to 200
		// times, 25 ms apart, about 5 seconds.
		for (int i = 0; i < 200 && viewer == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			viewer = shadowOf(note).getNextStartedActivity();
			if (viewer == null) Thread.sleep(25);
		}
		assertNotNull(viewer);
		assertEquals(FiiNoteViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(versions[0].getAbsolutePath(), viewer.getStringExtra("SOURCE_FILE"));

		// its Delete, then a tap on a version's box ticks it for deletion; the version's two lines show whole
		note.showRevisionHistory();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
		history.findViewById(R.id.right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = history.getListView().getChildAt(0);
		View lines = row.findViewById(R.id.restore_info);
		assertTrue(lines.getTop() >= 0 && lines.getBottom() <= row.getHeight());
		View box = row.findViewById(R.id.checkbox);
		// The tap goes to the centre of the box, taken from its layout bounds, and is dispatched
		// through the row so the row's own touch handling receives it.
		float x = (box.getLeft() + box.getRight()) / 2f, y = (box.getTop() + box.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, so the gesture is a short tap.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) box).isChecked());
		// One version ticked out of one in the list.
		assertEquals("1 / 1", ((TextView) history.findViewById(R.id.title)).getText().toString());
		history.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		note.prepareInsert();
		note.editor.getText().insert(0, "changed since");
		note.save(false);
		File pageFile = new File(page.getNoteFilePath());
		// The page must differ from the version now, so the later equality can only come from the
		// restore.
		assertFalse(Arrays.equals(Files.readAllBytes(versions[0].toPath()), Files.readAllBytes(pageFile.toPath())));
		FiiNoteViewer shown = Robolectric.buildActivity(FiiNoteViewer.class, viewer).setup().get();
		// The menu key opens the viewer's popup, and item 0 is the action that writes the version
		// back as the page.
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals(String.valueOf(NoteDocument.loadFile(null, null, versions[0], -1, false).text), String.valueOf(NoteDocument.loadFile(null, null, pageFile, -1, false).text));
		// Pausing and resuming the editor makes it show the restored page, which is empty because
		// the version was taken before any text was typed.
		editor.pause().resume();
		assertEquals("", note.editor.getText().toString());

	}
}
