package com.gartabex.freenote.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.GridView;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageBrowserTest {
	/** The pages of the category are listed, and tapping one makes it the note to open. */
	@Test
	public void listsThePagesAndOpensOne() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Settings2.loadSettings(context);
		NoteStore.createStore(context);
		Note first = NoteStore.createNote(0), second = NoteStore.createNote(0), locked = NoteStore.createNote(3);
		NoteStore.state.note = first;
		Settings2.setCategory(1);

		PageBrowser browser = Robolectric.buildActivity(PageBrowser.class).setup().get();
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(second.id, Settings2.prefs.currentNoteId);
		assertTrue(browser.isFinishing());
	}
}
