/*
 * Opens a time picker for the alarm time. It starts from the alarm's stored hour and minute, or
 * from the current time when the hour is -1 (unset). The result is handled by
 * AlarmTimeSetListener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.selrara.fiinote.config.NotePreferences;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class AlarmTimeClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	AlarmTimeClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Calendar calendar = Calendar.getInstance();
		if (panel.currentAlarm.hour != -1) {
			calendar.set(Calendar.HOUR_OF_DAY, panel.currentAlarm.hour);
			// The stored minute is read only when an hour is set, so a minute alone is ignored.
			calendar.set(Calendar.MINUTE, panel.currentAlarm.minute);
		}
		// The last argument asks for the 24-hour view, which is the opposite of the 12-hour
		// preference.
		TimePickerDialog picker = new TimePickerDialog(activity,
				new AlarmTimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),!NotePreferences.getInstance().use12Hour);
		picker.setTitle(R.string.alarm_time);
		picker.setIcon(android.R.drawable.ic_popup_reminder);
		picker.show();
	}
}
