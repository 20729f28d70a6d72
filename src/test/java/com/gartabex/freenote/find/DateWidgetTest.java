/*
 * Builds a store with two notes on today's date and one moved to another date, then opens the
 * month view at a phone size. It walks the whole view tree to count the fully visible day cells
 * and taps today's cell. It then opens the note list from the search intent that tap starts, and
 * checks the list's rows.
 */
package com.gartabex.freenote.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gartabex.freenote.BrowserActivity;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateWidgetTest {
	/**
	 * The whole month shows, the empty area below (a tap there goes back) is big enough for a finger,
	 * and tapping a day with two notes lists just the notes of that day, an untitled one by its date once.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void dayWithNotesListsThem() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Settings2.loadSettings(context);
		// the test device's display, as the editor reads it
		Settings2.screenWidth = 360;
		Settings2.screenHeight = 640;
		// The test expects the two notes saved as they are made to fall on today's date. The third
		// gets another date, so only two belong to today.
		NoteStore.createStore(context);
		NoteStore.save(NoteStore.createNote(0));
		NoteStore.save(NoteStore.createNote(0));
		NoteStore.setDate(NoteStore.createNote(0), 100101);

		DateWidget widget = Robolectric.buildActivity(DateWidget.class).setup().get();
		Calendar today = Calendar.getInstance();
		// Today's key is built the same way as each cell's key below, so a cell is matched to
		// today by string equality rather than by comparing Calendar fields.
		String key = BitmapLoader.dateKey(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		ArrayList<View> views = new ArrayList<View>();
		views.add(widget.findViewById(R.id.content));
		int shown = 0;
		Rect seen = new Rect();
		// Breadth-first walk: children are appended to the list while it is being iterated, so the
		// bound grows until each descendant of the content view has been visited once.
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) views.add(((ViewGroup) v).getChildAt(j));
			Calendar c = v instanceof DayCell ? ((DayCell) v).getDate() : null;
			// A cell counts only when its visible rectangle is as tall as the cell itself, so a
			// cell clipped at the screen's bottom edge is not counted.
			if (c != null && v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight()) shown++;
			if (c != null && BitmapLoader.dateKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).equals(key)) v.performClick();
		}
		// 42 is six rows of seven days, enough for a 31-day month whose first day falls late in a
		// week.
		assertEquals(42, shown);
		assertTrue(widget.findViewById(R.id.bottom).getHeight() >= 48);
		Intent found = shadowOf(widget).getNextStartedActivity();
		// The tap starts an intent whose data is the freenote_find scheme followed by today's key,
		// and that intent is what the list below is built from.
		assertEquals("freenote_find://" + key, found.getDataString());

		BrowserActivity list = Robolectric.buildActivity(BrowserActivity.class, found).setup().get();
		ListView notes = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, notes.getAdapter().getCount());
		// Each adapter item is a string. Splitting the first item on line breaks gives exactly one
		// piece, so the date of an untitled note is not repeated on a second line.
		assertEquals(1, ((String) notes.getAdapter().getItem(0)).split("\n").length);
	}
}
