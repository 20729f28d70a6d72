/*
 * Writes a page in the editor, adds two frames to its layer, switches the page to the inverted
 * skin and saves it. It then starts a new note, so the viewer is opened on the saved page rather
 * than on the one being edited. HistoryUtil.openViewer fires the viewer intent, which the test
 * polls for and uses to build FiiNoteViewer. The viewer must show the presentation bar, draw
 * without failing, open the presentation options, and show the saved text and title in the night
 * foreground colour. A key press must leave the text unchanged.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.HistoryUtil;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.leftmenu.LaunchPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FiiNoteViewerTest {
	/**
	 * A saved dark page opened in the viewer, as the editor opens a version of it, shows its text and title in the dark
	 * page's text colour and takes no typing.
	 */
	@Test
	public void viewerShowsAPageReadOnly() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		note.prepareInsert();
		note.editor.getText().insert(0, "read me");
		// and two frames, to be played as a presentation
		AppSettings.currentDocument.document.changed = true;
		// y takes 60 and then 260, giving two 200 by 120 frames at (40,60)-(240,180) and
		// (40,260)-(240,380); the next y, 460, ends the loop.
		for (int y = 60; y < 400; y += 200) {
			ItemBox frame = new ItemBox();
			frame.bounds = new RectF(40, y, 240, y + 120);
			AppSettings.currentNote.layer.style.addItem(frame, true);
		}
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		// The invert switch in the skin menu gives the page the dark look whose text colour is
		// checked in the viewer.
		note.findViewById(R.id.set_invert).performClick();
		note.save(false);
		// Taken before newNote replaces editorState, so the viewer opens the saved page.
		NoteDocument page = AppSettings.editorState;
		note.newNote();

		HistoryUtil.openViewer(note, page, new File(page.getNoteFilePath()));
		Intent started = null;
		// Polls up to 200 times, 25 ms apart, because the viewer intent may be fired only after
		// background work.
		for (int i = 0; i < 200 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(note).getNextStartedActivity();
			if (started == null) Thread.sleep(25);
		}
		FiiNoteViewer viewer = Robolectric.buildActivity(FiiNoteViewer.class, started).setup().get();
		assertFalse(viewer.isFinishing());
		// the presentation bar is up and the page with its frames draws
		assertTrue(viewer.findViewById(R.id.fpt_bar).isShown());
		// Drawing the whole window into a 320 by 470 bitmap runs the frame drawing; the test fails
		// here only if drawing throws.
		viewer.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		// its help button opens the presentation's options
		viewer.findViewById(R.id.fpt_manual).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hw_write_speed));
		assertEquals("read me", viewer.editor.getText().toString());
		// Both the editor text and the title must use the night foreground colour from settings.
		int night = AppSettings.getInstance(viewer).nightForeground;
		assertEquals(night, viewer.editor.getCurrentTextColor());
		assertEquals(night, ((TextView) viewer.findViewById(R.id.menuTitle)).getCurrentTextColor());

		viewer.editor.requestFocus();
		// The editor has focus and gets an A key press, so unchanged text afterwards shows it
		// takes no typing.
		viewer.editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("read me", viewer.editor.getText().toString());
	}
}
