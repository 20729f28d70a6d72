/*
 * Shows a multi-choice dialog of weekday names with the calendar dialog's current holidays already
 * checked. Item toggles, OK and cancel are each handled by a separate listener.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class HolidayPickerClickListener implements View.OnClickListener {
	final CalendarDialog calendarDialog;
	final Context context;
	final TextView textView;

	HolidayPickerClickListener(CalendarDialog calendarDialog, Context context, TextView textView) {
		this.calendarDialog = calendarDialog;
		this.context = context;
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		// The same boolean array goes to both the check listener and the OK listener, so the OK
		// listener sees the toggles made in the list.
		boolean[] checked = CommonUtils.toBooleanArray(calendarDialog.holidays);
		CommonUtils.createDialogBuilder(context).setTitle(R.string.holidays_)
			.setMultiChoiceItems(AppSettings.weekdayNames, checked, new CheckChoiceListener(this, checked))
			.setPositiveButton(android.R.string.ok, new MultiChoiceListener(this, checked))
			.setNegativeButton(android.R.string.cancel, new CancelListener(this)).setCancelable(true).create().show();
	}
}
