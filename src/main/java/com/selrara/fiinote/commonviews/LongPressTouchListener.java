package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Runs its action when the view is held; with repeat the action runs again every 80 ms until the
 * finger lifts. With a tip, the label shows above the view while it is pressed. A hold that ran
 * the action does not also click the view.
 */
public final class LongPressTouchListener extends Handler implements View.OnTouchListener {
	private final LongPressCallback action;
	private final View anchor;
	private final View view;
	private final TipPopup tip;
	private final String label;
	private final boolean repeat;
	private boolean longPressed;

	public LongPressTouchListener(LongPressCallback action) {
		this(action, null, null, null, null, false);
	}

	public LongPressTouchListener(LongPressCallback action, View anchor, View view, TipPopup tip, String label,
			boolean repeat) {
		this.action = action;
		this.anchor = anchor;
		this.view = view;
		this.tip = tip;
		this.label = label;
		this.repeat = repeat;
	}

	@Override
	public void handleMessage(Message msg) {
		longPressed = true;
		action.onLongPress();
		if (repeat)
			sendEmptyMessageDelayed(0, 80);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			longPressed = false;
			removeMessages(0);
			sendEmptyMessageDelayed(0, ViewConfiguration.getLongPressTimeout());
			if (tip != null && label != null && anchor != null && view != null) {
				int[] loc = new int[2];
				view.getLocationInWindow(loc);
				tip.showAt(anchor, label, loc[0] + view.getWidth() / 2f, loc[1], 0, 0);
			}
			// Without a view of its own the listener takes the whole gesture.
			return view == null;
		case MotionEvent.ACTION_MOVE:
			if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
				stop();
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stop();
			if (longPressed || view == null) {
				v.setPressed(false);
				return true;
			}
			return false;
		}
		return false;
	}

	private void stop() {
		removeMessages(0);
		if (tip != null)
			tip.dismissDelayed();
	}
}
