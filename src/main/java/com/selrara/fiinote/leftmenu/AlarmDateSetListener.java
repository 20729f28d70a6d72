/*
 * Writes the date picked in the dialog into the panel's current alarm, then updates the panel's
 * date label, OK button and repeat button to match.
 */
package com.selrara.fiinote.leftmenu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.alarm2.Alarm;
import com.gartabex.freenote.R;

final class AlarmDateSetListener implements DatePickerDialog.OnDateSetListener {
	final AlarmDateClickListener parent;

	AlarmDateSetListener(AlarmDateClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Alarm currentAlarm = this.parent.panel.currentAlarm;
		// A fixed date replaces any repeat days, so they are cleared and the repeat button below
		// goes back to its plain label.
		currentAlarm.repeatDays = 0;
		currentAlarm.year = year;
		currentAlarm.month = month;
		currentAlarm.dayOfMonth = dayOfMonth;
		this.parent.panel.dateText.setText(this.parent.panel.currentAlarm.dateLabel());
		// OK is enabled only while the alarm reports itself valid.
		this.parent.panel.okButton.setEnabled(this.parent.panel.currentAlarm.isValid());

		this.parent.panel.repeatButton.setText(R.string.alarm_repeat);
	}
}
