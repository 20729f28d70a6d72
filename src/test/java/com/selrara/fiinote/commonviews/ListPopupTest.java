package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NoteRegistry;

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
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		calendar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// row 7 sets a lock pattern on the calendar
		((ListView) menu.getContentView()).performItemClick(null, 7, 7);
		assertFalse(menu.isShowing());
		assertTrue(calendar.overlay.isVisible());
	}
}
