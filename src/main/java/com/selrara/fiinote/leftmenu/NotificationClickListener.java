/*
 * Opens NotifyBarDialog for the host activity and hands it the panel's notification icon.
 * SettingsPanel3 sets that icon's selected state from the FavNotifier checks.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dlg.NotifyBarDialog;

final class NotificationClickListener implements View.OnClickListener {

	final SettingsPanel3 panel;
	final Activity activity;
	NotificationClickListener(SettingsPanel3 panel1, Activity activity1) {
		this.panel = panel1;
		this.activity = activity1;
	}

	@Override
	public final void onClick(View v) {
		new NotifyBarDialog(activity,panel.notificationView).show();	
	}
}
