/*
 * Applies a picked alarm time to the panel's alarm and updates the time, due-time and OK controls.
 * The alarm stores its due time as a snooze offset in minutes after the alarm time, and this
 * listener tries to keep that due time fixed while the alarm time moves.
 */
package com.selrara.fiinote.leftmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.util.CommonUtils;

final class AlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final AlarmTimeClickListener parent;

	AlarmTimeSetListener(AlarmTimeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The first time a time is set there is no due time yet, so the offset starts at 0.
		if (this.parent.panel.currentAlarm.hour == -1) {
			this.parent.panel.currentAlarm.hour = hourOfDay;
			this.parent.panel.currentAlarm.minute = minute;
			this.parent.panel.currentAlarm.snooze = 0;
		} else {
			// Adjust the due time by keeping the interval between alarm time
			// and due time
			int dueTime = this.parent.panel.currentAlarm.hour * 60
					+ this.parent.panel.currentAlarm.minute
					+ this.parent.panel.currentAlarm.snooze;

			this.parent.panel.currentAlarm.hour = hourOfDay;
			this.parent.panel.currentAlarm.minute = minute;

			int interval = dueTime
					- (this.parent.panel.currentAlarm.hour * 60 + this.parent.panel.currentAlarm.minute);
			// Offsets above 255 minutes are not kept, and the due time then equals the alarm time.
			// Example: alarm 08:00 with snooze 30 gives due 510; moving the alarm to 08:10 (490)
			// gives snooze 20.
			if (interval > 255)
				this.parent.panel.currentAlarm.snooze = 0;
			else if (interval < 0) {
				// A negative interval means the new alarm time is after the due time, so the due
				// time is taken as the next day. Example: due 00:40 (40) and a new alarm of 23:50
				// (1430) give 1480 - 1430 = 50. A new alarm of 09:00 against a due time of 08:30
				// gives 1410, which is dropped to 0.
				dueTime += 24 * 60;
				interval = dueTime
						- (this.parent.panel.currentAlarm.hour * 60 + this.parent.panel.currentAlarm.minute);
				if (interval > 255)
					this.parent.panel.currentAlarm.snooze = 0;
				else
					this.parent.panel.currentAlarm.snooze = interval;
			} else
				this.parent.panel.currentAlarm.snooze = interval;
		}

		this.parent.panel.timeText.setText(CommonUtils.formatTime(this.parent.panel.currentAlarm.hour, this.parent.panel.currentAlarm.minute,NotePreferences.getInstance().use12Hour));
		this.parent.panel.dueTimeText.setText(this.parent.panel.currentAlarm.formatTime());
		this.parent.panel.okButton.setEnabled(this.parent.panel.currentAlarm.isValid());
	}
}
