package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Runs its action when the view is held; with repeat the action runs again every 80 ms until the
 * finger lifts; a tap on a view of its own runs it once. With a tip, the label shows above the view
 * while it is pressed. The listener takes the whole gesture.
 */
public final class LongPressTouchListener extends Handler implements View.OnTouchListener {
	private final LongPressCallback action;
	private final View anchor;
	private final View view;
	private final TipPopup tip;
	private final String label;
	private final boolean repeat;
	private boolean held;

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
		held = true;
		action.onLongPress();
		if (repeat)
			sendEmptyMessageDelayed(0, 80);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeMessages(0);
			held = false;
			sendEmptyMessageDelayed(0, ViewConfiguration.getLongPressTimeout());
			if (tip != null && label != null && anchor != null && view != null) {
				int[] loc = new int[2];
				view.getLocationInWindow(loc);
				tip.showAt(anchor, label, loc[0] + view.getWidth() / 2f, loc[1], 0, 0);
			}
			v.setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
				stop();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A key of its own runs its action once on a tap, released before the hold began.
			boolean tap = view != null && !held && hasMessages(0) && event.getActionMasked() == MotionEvent.ACTION_UP;
			stop();
			v.setPressed(false);
			if (tap)
				action.onLongPress();
			return true;
		}
		return false;
	}

	private void stop() {
		removeMessages(0);
		if (tip != null)
			tip.dismissDelayed();
	}
}
