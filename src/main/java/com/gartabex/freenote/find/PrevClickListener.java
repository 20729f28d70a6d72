/*
 * Moves the calendar to the previous month on a tap, through DateWidget.showPreviousMonth.
 */
package com.gartabex.freenote.find;

import android.view.View;

/** The month before. */
final class PrevClickListener implements View.OnClickListener {
	private final DateWidget widget;

	PrevClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		DateWidget.showPreviousMonth(widget);
	}
}
