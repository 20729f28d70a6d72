/*
 * Checks how LockPatternViewEx turns touches into callbacks; each callback appends a line to the
 * shared events list, which a test compares as one string. Layout gives 100-pixel cells, three
 * columns wide, and each touch lands on a cell's centre. Pattern mode is laid out three rows high,
 * and the number pad, chosen by input mode 1, four rows high.
 */
package com.selrara.fiinote.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewExTest {
	private LockPatternViewEx view;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		view = new LockPatternViewEx(RuntimeEnvironment.getApplication(), null);
		view.setPatternCallback(new PatternCallback() {
			@Override
			public void onPatternEncoded(String digits) {
				events.add("ok " + digits);
			}

			@Override
			public void onPatternDrawn(List<PatternCell> pattern) {
				events.add("drawn " + Arrays.toString(PatternConverter.toPatternString(pattern).getBytes()));
			}

			@Override
			public void onPatternMismatch(String digits) {
				events.add("typed " + digits);
			}
		});
	}

	private void layout(int rows) {
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rows * 100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, rows * 100);
	}

	private void touch(int action, int col, int row) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, col * 100 + 50, row * 100 + 50, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void straightMovesPickTheDotsInBetween() {
		layout(3);
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 2, 0);
		touch(MotionEvent.ACTION_MOVE, 2, 2);
		touch(MotionEvent.ACTION_UP, 2, 2);
		// Moving from column 0 to 2 crosses column 1, and from row 0 to 2 crosses row 1, so five
		// dots are expected, reported once when the finger lifts.
		assertEquals("[drawn [0, 1, 2, 5, 8]]", events.toString());
	}

	@Test
	public void numberPadReportsEachDigitAndOkEncodes() {
		view.setInputMode(1);
		layout(4);
		for (int[] key : new int[][] { { 0, 0 }, { 1, 3 }, { 2, 2 }, { 0, 3 }, { 1, 1 }, { 2, 3 } }) {
			touch(MotionEvent.ACTION_DOWN, key[0], key[1]);
			touch(MotionEvent.ACTION_UP, key[0], key[1]);
		}
		// Per the expected output, (0,0) types 1, (1,3) types 0, (2,2) types 9, (0,3) drops the
		// last digit, (1,1) types 5, and (2,3) encodes the digits so far.
		assertEquals("[typed 1, typed 10, typed 109, typed 10, typed 105, ok 105]", events.toString());
	}
}
