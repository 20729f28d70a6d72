/*
 * Checks the popup list menus of the calendar, the notebook browser and the editor: that one opens
 * and acts on the picked row, and that a marked row's icon ends flush with the row's right edge.
 * Each test opens a menu through its screen, idles the main looper so the popup shows, then reads
 * the latest popup window's content as a ListView. freshStart clears the static storage mode,
 * registry and settings before each test so no state carries over from another test.
 */
package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListPopupTest {
	@org.junit.Before
	public void freshStart() {
		// the stores and settings that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		NoteRegistry.reset(true);
		com.selrara.fiinote.config.AppSettings.instance = null;
	}

	@Test
	public void theCalendarsMenuOpensAndActsOnThePickedItem() {
		// The calendar needs the note stores set up before the activity starts.
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		calendar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// row 7 sets a lock pattern on the calendar
		((ListView) menu.getContentView()).performItemClick(null, 7, 7);
		// A picked row both closes the menu and starts its action, here the lock overlay.
		assertFalse(menu.isShowing());
		assertTrue(calendar.overlay.isVisible());
	}

	/** In the browser's Sort menu the picked order's direction icon stands in the rows' right-hand column. */
	@Test
	public void theSortMenusDirectionIconStandsAtTheRowsEnd() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		View sort = browser.findViewById(R.id.createday);
		// A down and an up at point (1,1) inside the Sort header make the tap that opens the sort
		// popup.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			sort.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The row index is the browser's sort mode passed through stripOffset; that row carries
		// the direction icon.
		View picked = rows.getChildAt(NotebookManager.stripOffset(browser.getSortMode()));
		View icon = picked.findViewById(R.id.list_item_iv);
		assertEquals(View.VISIBLE, icon.getVisibility());
		int[] at = new int[2], end = new int[2];
		icon.getLocationInWindow(at);
		picked.getLocationInWindow(end);
		// Window x of the icon's right edge must equal the row's: for a row at x 0 and 300 wide,
		// an icon 40 wide must sit at x 260.
		assertEquals(end[0] + picked.getWidth(), at[0] + icon.getWidth());
	}

	/** The editor's Menu marks the page's date row with its icon in the rows' right-hand column, beside the quick icons' row. */
	@Test
	public void thePageMenusDateIconStandsAtTheRowsEnd() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Starts at 1, skipping the first row, which the description gives as the quick icons'
		// row; the first row with a visible date icon is checked and ends the test.
		for (int i = 1; i < rows.getChildCount(); i++) {
			View icon = rows.getChildAt(i).findViewById(R.id.list_item_iv4);
			if (icon.getVisibility() != View.VISIBLE) continue;
			int[] at = new int[2], end = new int[2];
			icon.getLocationInWindow(at);
			rows.getChildAt(i).getLocationInWindow(end);
			assertEquals(end[0] + rows.getChildAt(i).getWidth(), at[0] + icon.getWidth());
			return;
		}
		// Reached only when no row from index 1 on shows the date icon.
		throw new AssertionError("no row is marked");
	}
}
