/*
 * Click handler that moves focus to the browser's search input whenever the attached view is
 * clicked.
 */
package com.selrara.fiinote.browser;

import android.view.View;

final class BrowserClickListener implements View.OnClickListener {
	 final BrowserActivity activity;

	 BrowserClickListener(BrowserActivity activity) {
		 this.activity = activity;
	 }

	 @Override
	 public final void onClick(View v) {
			  activity.focusSearchInput();
	 }
}
