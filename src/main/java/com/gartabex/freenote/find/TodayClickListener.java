/*
 * Moves the calendar back to the month holding the current time, then refreshes the month label
 * and redraws the day cells.
 */
package com.gartabex.freenote.find;

import android.view.View;

/** Back to the current month. */
final class TodayClickListener implements View.OnClickListener {
	private final DateWidget widget;

	TodayClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		widget.viewMonth.setTimeInMillis(System.currentTimeMillis());
		widget.updateMonthLabel();
		widget.refreshCells();
	}
}
