/*
 * On a tap, marks the calendar as leaving, starts BrowserActivity, then finishes the calendar so
 * it is removed from the back stack.
 */
package com.gartabex.freenote.find;

import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.BrowserActivity;

/** The list of notes. */
final class BrowseClickListener implements View.OnClickListener {
	private final DateWidget widget;

	BrowseClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		DateWidget.markLeaving(widget);
		widget.startActivity(new Intent(widget, BrowserActivity.class));
		widget.finish();
	}
}
