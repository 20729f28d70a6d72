/*
 * Steps the grid selection one page back through PageAdapter.move, which stops at the first page
 * and updates the page counter.
 */
package com.gartabex.freenote.page;

import android.view.View;

/** The page before. */
final class NavLeftListener implements View.OnClickListener {
	private final PageBrowser browser;

	NavLeftListener(PageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		PageAdapter.move(browser, -1);
	}
}
