/*
 * Moves the calendar to the following month on a tap, through DateWidget.showNextMonth.
 */
package com.gartabex.freenote.find;

import android.view.View;

/** The month after. */
final class NextClickListener implements View.OnClickListener {
	private final DateWidget widget;

	NextClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		DateWidget.showNextMonth(widget);
	}
}
