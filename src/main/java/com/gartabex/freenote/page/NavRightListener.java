/*
 * Steps the grid selection one page forward through PageAdapter.move, which stops at the last page
 * and updates the page counter.
 */
package com.gartabex.freenote.page;

import android.view.View;

/** The page after. */
final class NavRightListener implements View.OnClickListener {
	private final PageBrowser browser;

	NavRightListener(PageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		PageAdapter.move(browser, 1);
	}
}
