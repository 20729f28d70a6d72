/*
 * On a tap, marks the calendar as leaving, starts PageBrowser, then finishes the calendar so that
 * going back does not return to it.
 */
package com.gartabex.freenote.find;

import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.BrowserActivity;
import com.gartabex.freenote.page.PageBrowser;

/** The pages of the category. */
final class PageClickListener implements View.OnClickListener {
	private final DateWidget widget;

	PageClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		DateWidget.markLeaving(widget);
		widget.startActivity(new Intent(widget, PageBrowser.class));
		widget.finish();
	}
}
