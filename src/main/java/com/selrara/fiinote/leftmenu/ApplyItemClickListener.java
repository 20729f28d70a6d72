/*
 * On click, commits the alarm shown in the alarm panel and moves to another stored alarm. Nothing
 * happens when its pendingId is -1; otherwise the picked time is applied, saveAlarm runs, any
 * returned message is toasted, and the alarm getPreviousAlarm returns for this uid is bound.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.alarm2.Alarm;

final class ApplyItemClickListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	final Activity activity;
	
	ApplyItemClickListener(AlarmPanel panel,Activity activity) {
		this.panel=panel;
		this.activity=activity;
	}
	
	@Override public final void onClick(View v) {
		Alarm currentAlarm = panel.currentAlarm;
		if (currentAlarm.pendingId == -1)
			return;

		AlarmPanel.applyPickedTime(panel);
		final String remarks = AlarmPanel.saveAlarm(panel);
		if (remarks != null) {
			Toast.makeText(activity, remarks, Toast.LENGTH_LONG).show();
		}
		final Alarm nextAlarm = AlarmStore.getInstance().getPreviousAlarm(
				currentAlarm.uid);
		// A null result leaves the panel on the alarm just saved.
		if (nextAlarm != null)
			panel.bindAlarm(nextAlarm);
	
	}
	
}
