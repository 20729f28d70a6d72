/*
 * Drives the gesture builder from end to end under Robolectric. The write menu's gesture builder
 * key starts GestureBuilderActivity, and its add key starts CreateGestureActivity for a result. A
 * stroke drawn on that screen's overlay enables Done, and the result is handed back so the builder
 * reloads and lists the gesture. The row's menu then reopens the entry for editing and saves a
 * different action. awaitLoaded is called after each start or reload, before the list is read, and
 * waits until reloadButton is enabled again.
 */
package com.selrara.fiinote.editor.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.gesture.GestureOverlayView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.gartabex.freenote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A gesture drawn in the create screen is saved and listed by the gesture builder. */
@RunWith(RobolectricTestRunner.class)
public class GestureBuilderTest {

	@Test
	public void drawnGestureIsSavedAndListed() throws InterruptedException {
		// Set before any activity is built, so code that checks the storage state as it starts
		// sees it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		shadowOf(Looper.getMainLooper()).idle();
		note.findViewById(R.id.gesture_builder).performClick();
		// The builder is built from the exact intent the note fired, so any extras that intent
		// carries reach it.
		GestureBuilderActivity builder = Robolectric.buildActivity(GestureBuilderActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
		awaitLoaded(builder);
		builder.findViewById(R.id.addButton).performClick();
		// Kept so the same intent can be handed back through receiveResult once the create screen
		// has finished.
		ShadowActivity.IntentForResult add = shadowOf(builder).getNextStartedActivityForResult();

		CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class, add.intent).setup().get();
		GestureOverlayView overlay = create.findViewById(R.id.gestures_overlay);
		// The stroke below reaches y = 110, so a shorter overlay would not hold all of it.
		assertTrue(overlay.getHeight() > 110);
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Twenty moves of 10 px across and 5 px down take the stroke from (10, 10) to (210, 110).
		for (int i = 1; i <= 20; i++)
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i * 5, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 210, 110, 0));
		assertTrue(create.doneButton.isEnabled());
		((EditText) create.findViewById(R.id.info)).setText("hello");
		create.doneButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// Robolectric does not pass a finished activity's result back by itself, so it is
		// delivered here by hand.
		shadowOf(builder).receiveResult(add.intent, Activity.RESULT_OK, null);
		awaitLoaded(builder);
		assertEquals(1, builder.adapter.getCount());
		// The stored name joins an action code and the entered text with a comma.
		assertEquals("9,hello", builder.adapter.getItem(0).gestureName);

		// a tap on the row opens its menu; Edit shows the action list of the edit dialog and the saved text
		builder.getListView().performItemClick(builder.getListView().getChildAt(0), 0, 0);
		// Item 0 of the row's menu is Edit.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.actions) instanceof Spinner);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());
		// with no app list, as the gesture inserts text rather than starting an app
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.apps).isShown());

		// saved as Select all, which takes no text, the edit dialog shows no text field for it
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.actions)).setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 10 in the action list is saved as code 11 alone, with no text part after it.
		assertEquals("11", builder.adapter.getItem(0).gestureName);
		builder.getListView().performItemClick(builder.getListView().getChildAt(0), 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.info).isShown());
	}

	private static void awaitLoaded(GestureBuilderActivity builder) throws InterruptedException {
		// Up to 200 rounds of 25 ms each, about five seconds, pass before the assertion below
		// fails.
		for (int i = 0; i < 200 && !builder.findViewById(R.id.reloadButton).isEnabled(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(builder.findViewById(R.id.reloadButton).isEnabled());
	}
}
