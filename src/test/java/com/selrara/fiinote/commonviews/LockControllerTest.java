/*
 * Checks the lock overlay that covers the calendar, the editor and the notebook browser: the
 * stored pattern or number opens it, a wrong one or a tap through it does not, it returns when the
 * screen goes off, and choosing a number or the device's screen lock stores a new link. Locks live
 * as links in LinkStore keyed by a section and a name, so each test adds the link it needs and
 * unlock removes them afterwards. draw turns cell numbers into touches on a three by three pattern
 * grid, and the number-pad tests send keys the same way on a pad of 100 pixel cells. freshStart
 * resets static storage and settings before each test.
 */
package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.LockPatternViewEx;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LockControllerTest {

	@org.junit.Before
	public void freshStart() {
		// the stores and settings that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		NoteRegistry.reset(true);
		com.selrara.fiinote.config.AppSettings.instance = null;
	}

	/**
	 * Removes every link the tests add and clears both sentinels, so a lock from one test cannot
	 * cover the next test's screens.
	 */
	@After
	public void unlock() {
		LinkStore.INSTANCE.unlink("##calendar/", "");
		LinkStore.INSTANCE.unlink("##notes/", "##errands");
		LinkStore.INSTANCE.unlink("##notes/", "##all");
		LinkStore.INSTANCE.unlink("##trashbox/", "##errands");
		LinkStore.sentinelA = LinkStore.sentinelB = null;
	}

	/**
	 * Sends the first cell as a down, the last as an up and any between as moves, each at its
	 * cell's centre; cell c sits in column c % 3 and row c / 3. On a 300 by 300 view with no
	 * padding, cell 5 lands at x 250, y 150.
	 */
	private static void draw(LockPatternViewEx view, int... cells) {
		long t = SystemClock.uptimeMillis();
		// Width of one of three columns inside the padding: 300 pixels with no padding gives 100.
		float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		for (int i = 0; i < cells.length; i++) {
			// A one-cell list gives only a down, since index 0 is tested first.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, action, view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w,
					view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h, 0);
			view.onTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void aLockedCalendarOpensOnlyForItsPattern() {
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		LinkStore.INSTANCE.addLink("##calendar/", "", new String(new byte[] { 0, 4, 8 }));
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertTrue(calendar.overlay.isVisible());
		// the lock covers the calendar it locks
		assertEquals(255, calendar.findViewById(R.id.lock_window).getBackground().getAlpha());
		LockPatternViewEx pattern = calendar.findViewById(R.id.lock_pattern);
		// Measured and laid out by hand at 300 by 300 so draw works from known sizes.
		pattern.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pattern.layout(0, 0, 300, 300);

		// A wrong pattern keeps the overlay up.
		draw(pattern, 0, 1, 2, 5);
		assertTrue(calendar.overlay.isVisible());
		// The last cell is repeated so the up lands on the cell the final move reached.
		draw(pattern, 0, 4, 8, 8);
		assertFalse(calendar.overlay.isVisible());
		// it locks again when the screen goes off
		calendar.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calendar.overlay.isVisible());
	}

	/** With all notes locked, the editor started from the launcher covers its last page with the lock. */
	@Test
	public void theEditorAsksForTheLockOfItsPage() {
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		LinkStore.INSTANCE.addLink("##notes/", "##all", new String(new byte[] { 0, 4, 8 }));
		assertTrue(Robolectric.buildActivity(FiiNote.class).setup().get().lockController.isVisible());
	}

	/** Locking the calendar, the bar's labelled Password choice sets a number typed twice on the pad, its prompt and Exit kept on the screen; the editor's Screen lock takes the device's confirmation. */
	@Test
	public void aCalendarLockCanBeANumber() {
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		android.preference.PreferenceManager.getDefaultSharedPreferences(calendar).edit().putString("PH_device", "me").commit();
		// Starts setting a lock for the calendar directly, which brings up the lock bar with its
		// choices.
		calendar.overlay.beginLock("##calendar/", "");
		android.widget.TextView number = calendar.findViewById(R.id.lock_bar_number);
		assertEquals(calendar.getString(R.string.password), number.getText().toString());
		number.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the pad leaves room on the screen for its prompt and the Exit button
		View tips = calendar.findViewById(R.id.lock_tips), exit = calendar.findViewById(R.id.lock_exit);
		assertTrue(tips.getHeight() > 0 && exit.getHeight() > 0);
		assertTrue(exit.getBottom() <= calendar.findViewById(R.id.lock_window).getHeight());
		LockPatternViewEx pad = calendar.findViewById(R.id.lock_pattern);
		// A 300 by 400 pad gives 100 pixel cells in three columns and four rows, matching the
		// touch coordinates below.
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 400);
		long t = SystemClock.uptimeMillis();
		// Each key is a down and an up at its cell centre: key 10 sits in column 1, row 3, at x
		// 150, y 350. Key 11 falls between two typings of the same number, and the stored link
		// shows the two matched.
		for (int key : new int[] { 0, 10, 2, 11, 0, 10, 2 })
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				pad.onTouchEvent(MotionEvent.obtain(t, t, action, (key % 3 + 0.5f) * 100, (key / 3 + 0.5f) * 100, 0));
		assertFalse(calendar.overlay.isVisible());
		assertEquals("lock_number:103", LinkStore.INSTANCE.getLink("##calendar/", ""));
		// from the editor, the bar's Screen lock takes the device's confirmation
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// With the keyguard reported secure, the Screen lock choice starts an activity for a
		// result, whose OK answer is delivered below.
		shadowOf(note.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
		shadowOf(note.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
		note.lockController.beginLock("##notes/", "##errands");
		note.findViewById(R.id.lock_bar_finger).performClick();
		// Sending RESULT_OK back for the started intent completes the choice, which stores the
		// device lock link.
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		assertEquals("lock_device", LinkStore.INSTANCE.getLink("##notes/", "##errands"));
	}

	/** Opening a calendar locked with a number, a digit typed and taken back does not turn the unlock into removing the lock. */
	@Test
	public void aNumberUnlockAfterABackKeyKeepsTheLock() {
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		LinkStore.INSTANCE.addLink("##calendar/", "", "lock_number:103");
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertTrue(calendar.overlay.isVisible());
		LockPatternViewEx pad = calendar.findViewById(R.id.lock_pattern);
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 400);
		long t = SystemClock.uptimeMillis();
		// 1, back, then 1 0 3
		for (int key : new int[] { 0, 9, 0, 10, 2 })
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				pad.onTouchEvent(MotionEvent.obtain(t, t, action, (key % 3 + 0.5f) * 100, (key / 3 + 0.5f) * 100, 0));
		// After the back key the digits entered match the stored number and unlock; the link keeps
		// its value, so the unlock did not remove the lock.
		assertFalse(calendar.overlay.isVisible());
		assertEquals("lock_number:103", LinkStore.INSTANCE.getLink("##calendar/", ""));
	}

	/** A locked notebook's list and its + button take no taps through the lock that covers them. */
	@Test
	public void aLockedNotebookTakesNoTapsThroughItsLock() {
		// Runs AsyncTask work inline on the calling thread so saves and browser loading finish
		// before the next line.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		NoteRegistry.getNotesStore().addTag("##errands", 0xff2196f3, null);
		// Each pass creates a new page in the errands notebook, opens it, types one word at the
		// start and saves, leaving five notes.
		for (String words : new String[] { "eggs", "milk", "rice", "tea", "figs" }) {
			note.openNote(NoteRegistry.getNotesStore().updatePage(note, "##errands", null, 0).fileName, false, true);
			note.prepareInsert();
			note.editor.getText().insert(0, words);
			note.save(false);
		}
		LinkStore.INSTANCE.addLink("##notes/", "##errands", new String(new byte[] { 0, 4, 8 }));
		// Makes the locked notebook the page the browser opens on.
		AppSettings.openPageQuiet("##notes/##errands");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.sliderHelper.isVisible());
		View exit = browser.findViewById(R.id.lock_exit), add = browser.findViewById(R.id.multiple_actions);
		int[] e = new int[2], a = new int[2];
		exit.getLocationInWindow(e);
		add.getLocationInWindow(a);
		// beside Exit, over the notebook's fourth note; then on the + button
		tap(browser, e[0] + exit.getWidth() + 20, e[1] + exit.getHeight() / 2);
		tap(browser, a[0] + add.getWidth() / 2, a[1] + add.getHeight() - 20);
		// No tap reached the list or the + button, since neither started an activity.
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertTrue(browser.sliderHelper.isVisible());
		// unlocked with its pattern, it locks again when the screen goes off
		draw(browser.findViewById(R.id.lock_pattern), 0, 4, 8, 8);
		assertFalse(browser.sliderHelper.isVisible());
		browser.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.sliderHelper.isVisible());
	}

	/** Delete on a locked category in the trash, then Cancel on its confirmation, keeps the lock. */
	@Test
	public void aCancelledDeleteInTheTrashKeepsTheLock() {
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		NoteRegistry.getTrashStore().addTag("##errands", 0xff2196f3, null);
		NoteRegistry.getTrashStore().updatePage(RuntimeEnvironment.getApplication(), "##errands", "eggs", 0);
		String pattern = new String(new byte[] { 0, 4, 8 });
		LinkStore.INSTANCE.addLink("##trashbox/", "##errands", pattern);
		LinkStore.sentinelA = pattern;
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// the panel shown on the trash category, which is long-pressed
		browser.categoryManager.showCategory("##trashbox/##errands", false);
		shadowOf(Looper.getMainLooper()).idle();
		browser.categoryManager.rowBuilder.findView("##trashbox/##errands").performLongClick();
		// Menu item 11 is the Delete the description names; it asks for confirmation in an alert
		// dialog.
		browser.onMenuItemSelected(0, new RoboMenuItem(11));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel leaves the stored pattern as it was.
		assertEquals(pattern, LinkStore.INSTANCE.getLink("##trashbox/", "##errands"));
	}

	/**
	 * Sends a down and an up to the window's decor view, as a finger would, then idles a second so
	 * any delayed click or started activity happens before the test checks.
	 */
	private static void tap(BrowserActivity browser, int x, int y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			browser.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
	}
}
