/*
 * Opens a date picker for the alarm being edited in the panel. The picker starts from the alarm's
 * stored year, month and day, and any field that is -1 (unset) keeps today's value. The chosen
 * date comes back through AlarmDateSetListener, which writes it into the same alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class AlarmDateClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	AlarmDateClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Calendar calendar2 = Calendar.getInstance();
		if (panel.currentAlarm.dayOfMonth != -1 || panel.currentAlarm.month != -1) {
			// Moving to day 1 first keeps today's day from spilling into the next month when only
			// the stored month is set. With a month set and a day of -1, the picker opens on the
			// 1st.
			calendar2.set(Calendar.DATE, 1);
		}
		if (panel.currentAlarm.year != -1) {
			calendar2.set(Calendar.YEAR, panel.currentAlarm.year);
		}
		if (panel.currentAlarm.month != -1) {
			calendar2.set(Calendar.MONTH, panel.currentAlarm.month);
		}
		if (panel.currentAlarm.dayOfMonth != -1) {
			calendar2.set(Calendar.DAY_OF_MONTH, panel.currentAlarm.dayOfMonth);
			if (panel.currentAlarm.dayOfMonth != calendar2.get(Calendar.DAY_OF_MONTH)) {//防止溢出：日期超出当月天数时，设为当月最后一天
				// Example: a stored February with day 31 rolls to 3 March in a common year.
				// Setting day 1 and then subtracting one day gives 28 February.
				calendar2.set(Calendar.DATE, 1);
				calendar2.add(Calendar.DATE, -1);
			}
		}

		// Calendar months are zero-based, which is what the date picker takes and what
		// AlarmDateSetListener stores back.
		panel.datePicker = CommonUtils.createDatePicker(activity,
				new AlarmDateSetListener(this), calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
				calendar2.get(Calendar.DAY_OF_MONTH));

		panel.datePicker.setTitle(R.string.alarm_date);
		panel.datePicker.show();
	}
}
