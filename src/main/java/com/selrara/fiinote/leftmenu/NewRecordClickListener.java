/*
 * On click, saves the panel's alarm and swaps in a fresh one. Nothing happens when the current
 * alarm's pendingId is -1. Otherwise the picked time is applied and saveAlarm runs, any returned
 * message is toasted, and a new Alarm is bound.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.Alarm;

import java.util.Calendar;

final class NewRecordClickListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	final Activity activity;

	NewRecordClickListener(AlarmPanel panel,Activity activity) {
		this.panel=panel;
		this.activity=activity;
	}

	@Override public final void onClick(View v) {
		Alarm alarm = panel.currentAlarm;
		// A pendingId of -1 stops before anything is saved or replaced.
		if (alarm.pendingId == -1)
			return;

		AlarmPanel.applyPickedTime(panel);
		final String remarks = AlarmPanel.saveAlarm(panel);
		if (remarks != null) {
			Toast.makeText(activity, remarks, Toast.LENGTH_LONG).show();
		}
		// The new alarm starts now and takes the ring mode, sound, weekly and strict defaults that
		// the alarm panel last saved.
		Alarm newAlarm = new Alarm(Calendar.getInstance(),
				false, AppSettings.getInstance(activity).ringMode, 
				AppSettings.getInstance(activity).volumeEnabled,
				AppSettings.getInstance(activity).weekly,
				AppSettings.getInstance(activity).strict);
		// The new alarm is only bound here; it is not passed to AlarmStore.
		panel.bindAlarm(newAlarm);
	}

}
