/*
 * Opens a single-choice list of weekday names with the calendar's current first day preselected.
 * The pick is handled by a ChoiceClickListener, which is given this listener.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class FirstDayClickListener implements View.OnClickListener {
	final CalendarDialog parent;
	final Context context;
	final TextView view;

	FirstDayClickListener(CalendarDialog calendarDialog, Context context2,
			TextView textview) {
		parent = calendarDialog;
		context = context2;
		view = textview;
	}

	@Override
	public final void onClick(View viewObject) {
		// Cancelable, so back closes the list without a choice.
		CommonUtils.createDialogBuilder(context).setTitle(R.string.first_day)
				.setSingleChoiceItems(AppSettings.weekdayNames, parent.firstDay, new ChoiceClickListener(this))
				.setCancelable(true).show();
	}
}
