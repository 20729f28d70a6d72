/*
 * On a tap, marks the page browser as finishing and starts BrowserActivity; unlike the calendar
 * listeners, it does not call finish here.
 */
package com.gartabex.freenote.page;

import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.BrowserActivity;

/** The list of notes. */
final class BrowseListener implements View.OnClickListener {
	private final PageBrowser browser;

	BrowseListener(PageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		PageBrowser.markFinishing(browser);
		browser.startActivity(new Intent(browser, BrowserActivity.class));
	}
}
