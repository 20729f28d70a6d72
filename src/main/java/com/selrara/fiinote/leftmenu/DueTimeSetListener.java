/*
 * Applies a picked due time to the panel's alarm by working out the snooze offset again from the
 * fixed alarm time. It then updates the time, due-time and OK controls.
 */
package com.selrara.fiinote.leftmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.util.CommonUtils;

final class DueTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final DueTimeClickListener parent;

	DueTimeSetListener(DueTimeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// With no alarm time yet, the picked time becomes the alarm time itself, with no offset.
		if (this.parent.panel.currentAlarm.hour == -1) {
			this.parent.panel.currentAlarm.hour = hourOfDay;
			this.parent.panel.currentAlarm.minute = minute;
			this.parent.panel.currentAlarm.snooze = 0;
		} else {
			int dueTime = hourOfDay * 60 + minute;
			int alarmTime = (this.parent.panel.currentAlarm.hour * 60 + this.parent.panel.currentAlarm.minute);

			int interval = dueTime - alarmTime;
			// Offsets above 255 minutes are not kept; instead the alarm time moves to the picked
			// time and the offset resets. Example: alarm 08:00 (480) and a pick of 08:45 (525)
			// give snooze 45.
			if (interval > 255) {
				this.parent.panel.currentAlarm.hour = hourOfDay;
				this.parent.panel.currentAlarm.minute = minute;
				this.parent.panel.currentAlarm.snooze = 0;
			} else if (interval < 0) {
				// A time earlier than the alarm time is read as the next day. Example: alarm 23:30
				// (1410) and a pick of 00:20 (20) give 1460 - 1410 = 50. Picking 07:50 against an
				// alarm of 08:00 gives 1430, so the alarm itself becomes 07:50.
				dueTime += 24 * 60;
				interval = dueTime - alarmTime;
				if (interval > 255) {
					this.parent.panel.currentAlarm.hour = hourOfDay;
					this.parent.panel.currentAlarm.minute = minute;
					this.parent.panel.currentAlarm.snooze = 0;
				} else
					this.parent.panel.currentAlarm.snooze = interval;
			} else
				this.parent.panel.currentAlarm.snooze = interval;
		}

		this.parent.panel.timeText.setText(CommonUtils.formatTime(this.parent.panel.currentAlarm.hour, this.parent.panel.currentAlarm.minute,NotePreferences.getInstance().use12Hour));
		this.parent.panel.dueTimeText.setText(this.parent.panel.currentAlarm.formatTime());
		this.parent.panel.okButton.setEnabled(this.parent.panel.currentAlarm.isValid());
	}
}
