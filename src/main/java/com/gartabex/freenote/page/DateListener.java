/*
 * On a tap, marks the page browser as finishing and starts the DateWidget calendar screen over it.
 */
package com.gartabex.freenote.page;

import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.find.DateWidget;

/** The calendar of notes. */
final class DateListener implements View.OnClickListener {
	private final PageBrowser browser;

	DateListener(PageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		PageBrowser.markFinishing(browser);
		browser.startActivity(new Intent(browser, DateWidget.class));
	}
}
