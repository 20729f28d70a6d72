/*
 * Routes each touch on this non-drawing overlay to the right part of the FreeNote activity. In
 * portrait the event is first shifted up by the bar height, so y at or below zero falls on a row
 * of six menu buttons that this view highlights and clicks itself. A touch near the scroll thumb
 * starts a drag that scrolls contentView. Other events go to picView in edit mode 7, else to
 * fastView.
 */
package com.gartabex.freenote.pencil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Settings2;

public class PencilView extends View {

	private FreeNote freeNote;

	/**
	 * Menu column, 0 to 5, held since the down, or -1 when none.
	 */
	private int pressedIndex = -1;
	/**
	 * Set by a down on the thumb and cleared on the up, so every event in between scrolls.
	 */
	private boolean drag;

	public PencilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		freeNote = (FreeNote) context;
		setWillNotDraw(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (!freeNote.landscape)
			event.offsetLocation(0, -Settings2.barHeight);

		if (freeNote.inSelection || freeNote.pendingAction == 2) {
			return freeNote.contentView.dispatchTouchEvent(event);
		}

		int action = event.getAction();

		if (drag) {

			if (action == MotionEvent.ACTION_UP) {
				drag = false;
			}

			int viewH = freeNote.contentView.getHeight();
			int scrollH = freeNote.contentView.getScrollHeight();
			// Maps the finger, less half the 54dp thumb, onto the scroll range: with density 1,
			// viewH 1000, scrollH 3000 and y 527 this gives 500 * 2000 / 946 = 1057, then it is
			// clamped to 0..2000.
			int offsetY = (int) ((event.getY() - 27 * Settings2.density) * (scrollH - viewH)
					/ (viewH - 54 * Settings2.density));
			if (offsetY > scrollH - viewH)
				offsetY = scrollH - viewH;
			if (offsetY < 0)
				offsetY = 0;

			freeNote.contentView.scrollTo(0, offsetY);

			return true;
		}

		if (freeNote.picView.getVisibility() == View.VISIBLE) {
			float x = event.getX();
			float y = event.getY();

			if (freeNote.landscape || y > 0) {
				/*
				 * not on the menu buttons
				 */
			} else {
				if (action == MotionEvent.ACTION_DOWN) {
					// Six equal columns; x equal to the width would give 6, hence the clamp.
					pressedIndex = (int) (x * 6 / getWidth());
					if (pressedIndex > 5)
						pressedIndex = 5;

					freeNote.menuButtons[pressedIndex]
							.setBackgroundResource(R.drawable.wgb);

					return true;
				} else if (pressedIndex != -1) {
					if (action == MotionEvent.ACTION_UP) {
						// Clicks only if the finger lifts over the button it pressed.
						if (pressedIndex == (int) (x * 6 / getWidth())) {
							freeNote.menuClickListeners[pressedIndex]
									.onClick(freeNote.menuButtons[pressedIndex]);
						}

						freeNote.menuButtons[pressedIndex]
								.setBackgroundResource(R.drawable.wgbtn);
						pressedIndex = -1;

					} else if (action == MotionEvent.ACTION_MOVE) {
						if (pressedIndex == (int) (x * 6 / getWidth())) {
							freeNote.menuButtons[pressedIndex]
									.setBackgroundResource(R.drawable.wgb);
						} else {
							freeNote.menuButtons[pressedIndex]
									.setBackgroundResource(R.drawable.wgbtn);
						}
					}

					return true;
				}
			}

			if (action == MotionEvent.ACTION_DOWN
					&& Settings2.prefs.editMode != 6) {

				float delta = 27 * Settings2.density;

				// touch on the scroll thumb at the right edge starts dragging
				if (y >= Settings2.thumbY - (int) delta && (int) y <= Settings2.thumbY + (int) delta
						&& x >= getRight() - 42 * Settings2.density && Settings2.thumbY >= (int) delta) {

					drag = true;
					return true;
				}
			}
		}

		if (pressedIndex != -1) {
			freeNote.menuButtons[pressedIndex].setBackgroundResource(R.drawable.wgbtn);
			pressedIndex = -1;

			// Finger left the menu row: a move becomes a down so the target view starts a fresh
			// gesture, and a lift is swallowed.
			if (action == MotionEvent.ACTION_MOVE) {
				event.setAction(MotionEvent.ACTION_DOWN);

			} else if (action == MotionEvent.ACTION_UP) {
				return true;
			}
		}

		return Settings2.prefs.editMode == 7 ? freeNote.picView.dispatchTouchEvent(event)
				: freeNote.fastView.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes everything so the whole gesture keeps arriving here.
		return true;
	}

}
