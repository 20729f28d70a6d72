/*
 * Routes a click on its view to the browser activity's openDefaultNotebook, whichever view was
 * clicked.
 */
package com.selrara.fiinote.browser;

import android.view.View;

final class BackupClickListener implements View.OnClickListener{
	final BrowserActivity activity;
	BackupClickListener(BrowserActivity activity){
		this.activity=activity;
	}
	
	public final void onClick(View v) {
		this.activity.openDefaultNotebook();
	}
}
