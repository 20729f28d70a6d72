/*
 * Builds the repeat dialog for the AlarmPanel's current alarm, with nine checkable rows: the
 * weekday names followed by monthly and yearly. Their ticks start from the alarm's repeatDays and
 * date fields. The same weekdays array goes to both the row listener and the OK listener, so the
 * ticks changed in the dialog are what OK reads.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ReminderClickListener implements View.OnClickListener {
	final AlarmPanel menu;
	final Activity activity;
	ReminderClickListener(AlarmPanel menu, Activity activity)
	{
		this.menu = menu;
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		String[] labels = new String[9];

		System.arraycopy(AppSettings.weekdayNames, 0, labels, 0, AppSettings.weekdayNames.length);
		labels[7] = activity.getString(R.string.monthly);
		labels[8] = activity.getString(R.string.yearly);
		final boolean[] weekdays = CommonUtils.toBooleanArray(menu.currentAlarm.repeatDays);				
		// Monthly and yearly are ticked as the repeat button names them.
		weekdays[7] = menu.currentAlarm.dayOfMonth != -1 && menu.currentAlarm.month == -1;
		// Example: dayOfMonth 15 with month -1 ticks monthly only; dayOfMonth 15 with month 3 and
		// year -1 ticks yearly only; a year other than -1 ticks neither.
		weekdays[8] = menu.currentAlarm.dayOfMonth != -1 && menu.currentAlarm.month != -1 && menu.currentAlarm.year == -1;
		AlertDialog dialog;
		dialog = CommonUtils.createDialogBuilder(activity)
		.setTitle(R.string.alarm)
		.setMultiChoiceItems(labels, weekdays, new WeekdayMultiChoiceListener(this, weekdays))
		.setPositiveButton(android.R.string.ok, new RepeatChoiceListener(this, weekdays))
		.setNegativeButton(android.R.string.cancel, new CancelClickListener2(this))
		.setCancelable(true)
		.create();		
		dialog.setIcon(android.R.drawable.ic_popup_reminder);
		dialog.show();
	}
}
