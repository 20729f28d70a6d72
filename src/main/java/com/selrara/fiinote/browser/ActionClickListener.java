/*
 * Forwards any click on the view it is attached to into the browser activity's openCategoryFolder
 * call.
 */
package com.selrara.fiinote.browser;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
	final BrowserActivity activity;
	
	ActionClickListener(BrowserActivity activity){
		this.activity=activity;
	}
	
	public final void onClick(View v) {
		this.activity.openCategoryFolder();
		
	}
}
