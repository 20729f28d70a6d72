/*
 * On click, hides the soft keyboard from the search field first, then performs the activity's back
 * action.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class HideKeyboardClickListener implements View.OnClickListener{
	final BrowserActivity activity;
	HideKeyboardClickListener(BrowserActivity activity){
		this.activity=activity;
	}
	
	public final void onClick(View v){
		CommonUtils.hideKeyboard(this.activity.searchEdit);
		this.activity.onBackPressed();
	}
}
