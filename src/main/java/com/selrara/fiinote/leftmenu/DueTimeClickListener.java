/*
 * Opens a time picker for the alarm's due time, which is the alarm time plus the snooze offset in
 * minutes. The chosen time is handled by DueTimeSetListener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.selrara.fiinote.config.NotePreferences;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class DueTimeClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	DueTimeClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Calendar calendar = Calendar.getInstance();
		if (panel.currentAlarm.hour != -1) {
			calendar.set(Calendar.HOUR_OF_DAY, panel.currentAlarm.hour);
			calendar.set(Calendar.MINUTE, panel.currentAlarm.minute);
			// Calendar.add carries past midnight, so alarm 23:50 with snooze 20 opens the picker
			// at 00:10. When the hour is -1 (unset), the picker starts at the current time.
			calendar.add(Calendar.MINUTE, panel.currentAlarm.snooze);
		}

		TimePickerDialog.OnTimeSetListener callback = new DueTimeSetListener(
				this);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// The 24-hour view is the opposite of the 12-hour preference.
		TimePickerDialog dueTimePicker = new TimePickerDialog(activity,
				callback, hour, minute,!NotePreferences.getInstance().use12Hour);
		dueTimePicker.setTitle(R.string.due_time);
		dueTimePicker.setIcon(android.R.drawable.ic_dialog_info);
		dueTimePicker.show();
	}
}
