/*
 * Handles the keyboard's search action on the search field by hiding the keyboard and submitting
 * the search. Any other action returns false, leaving it unhandled.
 */
package com.selrara.fiinote.browser;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final BrowserActivity activity;

	SearchEditorActionListener(BrowserActivity act) {
		activity = act;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			CommonUtils.hideKeyboard(activity.searchEdit);
			activity.submitSearch();
			return true;
		}
		return false;
	}
}
