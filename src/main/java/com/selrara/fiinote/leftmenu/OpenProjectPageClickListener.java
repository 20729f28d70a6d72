/*
 * On click, opens a fixed project web address through CommonUtils.openUrl, using the stored
 * activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class OpenProjectPageClickListener implements android.view.View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;
	
	OpenProjectPageClickListener(AlarmPanel panel,Activity activity) {
		this.panel=panel;
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v){
		// The clicked view is not used; the address is fixed in code.
		CommonUtils.openUrl(activity, "https://repo.example/backgroundable-android");
	}

}
