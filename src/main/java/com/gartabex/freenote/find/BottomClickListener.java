/*
 * Closes the calendar screen on a tap, calling DateWidget.markLeaving on it before finishing it.
 */
package com.gartabex.freenote.find;

import android.view.View;

/** Back to the editor. */
final class BottomClickListener implements View.OnClickListener {
	private final DateWidget widget;

	BottomClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		DateWidget.markLeaving(widget);
		widget.finish();
	}
}
