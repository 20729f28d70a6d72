/*
 * Checks that DragSortListView starts a drag only after a long press on a row its listener
 * accepts, and reports the drop row when the finger lifts. setUp puts five rows in a 300 by 1000
 * pixel activity and records each listener call as a string in events, so each test compares that
 * log with one expected text. Gestures go through holdOn, which sends a down and lets the
 * long-press timeout pass, and then through touch, which sends moves and the lift under the same
 * down time.
 */
package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {
	private DragSortListView list;
	private final List<String> events = new ArrayList<String>();
	private long downTime;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new DragSortListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c", "d", "e" }));
		list.setDragListener(new ScrollListener() {
			@Override
			public boolean onTouch(int position) {
				events.add("grab " + position);
				// Refusing row 0 lets a test check that a held row the listener turns down starts
				// no drag.
				return position != 0;
			}

			@Override
			public void onScroll(int from, int to, boolean moved) {
				events.add(from + ">" + to + (moved ? " moved" : " held"));
			}
		});
		activity.setContentView(list, new FrameLayout.LayoutParams(300, 1000));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses the visible child index as the row position, which holds while the list is unscrolled
	 * and row 0 is its first child.
	 */
	private int rowCentre(int position) {
		return (list.getChildAt(position).getTop() + list.getChildAt(position).getBottom()) / 2;
	}

	private void touch(int action, int y) {
		// Every event shares the down time set by the last holdOn, so moves and the lift belong to
		// the same gesture.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	private void holdOn(int position) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, rowCentre(position));
		// Idles the main looper 200 ms past the long-press timeout so the delayed long-press check
		// runs before the next event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
	}

	@Test
	public void heldRowDropsWhereTheFingerLifts() {
		holdOn(1);
		touch(MotionEvent.ACTION_MOVE, rowCentre(2));
		touch(MotionEvent.ACTION_MOVE, rowCentre(3));
		touch(MotionEvent.ACTION_UP, rowCentre(3));
		assertEquals("[grab 1, 1>3 moved]", events.toString());
	}

	@Test
	public void refusedRowOrLongClickHandledStartsNoDrag() {
		holdOn(0);
		touch(MotionEvent.ACTION_UP, rowCentre(0));
		list.setOnItemLongClickListener((parent, view, position, id) -> true);
		holdOn(2);
		touch(MotionEvent.ACTION_UP, rowCentre(2));
		holdOn(4);
		// Only row 0 reached onTouch: once the long-click listener handles the press, neither row
		// 2 nor row 4 is offered to the drag listener.
		assertEquals("[grab 0]", events.toString());
	}
}
