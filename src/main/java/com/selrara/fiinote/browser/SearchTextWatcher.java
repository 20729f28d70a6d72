/*
 * Shows the clear button only while the search text is non-empty. Unless ignoreTextChange is set,
 * it also debounces edits by cancelling any pending refresh and posting handler message 6 after
 * 200 ms.
 */
package com.selrara.fiinote.browser;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
	 final BrowserActivity activity;

	SearchTextWatcher(BrowserActivity act) {
		 activity = act;
	 }

	 @Override
	 public final void afterTextChanged(Editable s) {
		 activity.clearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			// While ignoreTextChange is set, text changes update only the clear button and
			// schedule no refresh.
			if (!activity.ignoreTextChange) {
				activity.cancelRefresh();
				 activity.handler.sendEmptyMessageDelayed(6, 200);
			}
   }

	 @Override
	 public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

	 @Override
	 public final void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
