/*
 * Treats a click on its view exactly like the back key by calling the activity's onBackPressed.
 */
package com.selrara.fiinote.browser;

import android.view.View;

final class BackClickListener implements View.OnClickListener{
	final BrowserActivity activity;
	BackClickListener(BrowserActivity activity){
		this.activity=activity;
	}

	public final void onClick(View v) {
		this.activity.onBackPressed();
	}
}
