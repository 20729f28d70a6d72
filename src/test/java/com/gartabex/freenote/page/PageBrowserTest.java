package com.gartabex.freenote.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageBrowserTest {
	/** The pages of the category are shown with the browser's buttons, and tapping one makes it the note to open. */
	@Test
	public void listsThePagesAndOpensOne() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Settings2.loadSettings(context);
		NoteStore.createStore(context);
		Note first = NoteStore.createNote(0), second = NoteStore.createNote(0), locked = NoteStore.createNote(3);
		// more pages than one column holds
		NoteStore.createNote(0);
		NoteStore.createNote(0);
		NoteStore.state.note = first;
		Settings2.setCategory(1);

		PageBrowser browser = Robolectric.buildActivity(PageBrowser.class).setup().get();
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		assertEquals(4, grid.getChildCount());
		Rect seen = new Rect();
		for (int id : new int[] { R.id.navLeft, R.id.navRight, R.id.ctgry, R.id.browse, R.id.date }) {
			View button = browser.findViewById(id);
			assertTrue(button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight() && seen.height() > 0);
		}
		grid.getChildAt(1).performClick();
		assertEquals(second.id, Settings2.prefs.currentNoteId);
		assertTrue(browser.isFinishing());
	}

	/** A page typed in the editor shows its saved picture inside its own cell of the browser, whose arrows step to the next page. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pagePictureFitsItsCell() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FreeNote> editor = Robolectric.buildActivity(FreeNote.class).setup();
		for (char c : "buy milk".toCharArray()) editor.get().onKey(c, null);
		editor.get().findViewById(R.id.menu0).performClick();
		for (char c : "eggs".toCharArray()) editor.get().onKey(c, null);
		editor.get().findViewById(R.id.navLeft).performClick();
		editor.get().findViewById(R.id.navLeft).performLongClick();
		editor.pause();

		PageBrowser browser = Robolectric.buildActivity(PageBrowser.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
		TextView page = (TextView) ((GridView) browser.findViewById(R.id.gridView)).getChildAt(0);
		Drawable picture = page.getCompoundDrawables()[1];
		assertTrue(picture.getBounds().width() > 0 && picture.getBounds().width() <= page.getWidth());
		// the arrows step from the open page to the next (the screen in touch mode, as a device starts and a finger keeps it)
		TextView nav = (TextView) browser.findViewById(R.id.navview);
		assertTrue(nav.isInTouchMode());
		assertEquals("<  1  /  2  >", nav.getText().toString());
		browser.findViewById(R.id.navRight).performClick();
		assertEquals("<  2  /  2  >", nav.getText().toString());
	}
}
