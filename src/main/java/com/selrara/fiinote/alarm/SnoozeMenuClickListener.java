/*
 * Replaces the alarm prompt with a single-choice list of seven snooze lengths, 5 to 30 minutes in
 * steps of 5 plus 60, with the current setting preselected. Picks go to SnoozeChoiceClickListener
 * and cancelling goes to SnoozeCancelListener.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SnoozeMenuClickListener implements View.OnClickListener {
	final AlarmDialog parent;
	final Activity activity;
	final String alarmId;

	SnoozeMenuClickListener(AlarmDialog parent, Activity activity,
			String alarmId) {
		this.parent = parent;
		this.activity = activity;
		this.alarmId = alarmId;
	}

	@Override
	public final void onClick(View v) {
		parent.dialog.dismiss();
		final int n = 6;

		// The row index comes from minutes: 15 gives 2, and 60 gives 11, clamped to 6, the
		// 60-minute row.
		int checked = AppSettings.getInstance(activity).snoozeTime / 5 - 1;
		if (checked > n)
			checked = n;
		CharSequence[] strs = new CharSequence[n + 1];
		String s = activity.getString(R.string.alarm_snooze_options);
		for (int i = 0; i < n; ++i) {
			strs[i] = s.replace("%s", "" + ((i + 1) * 5));
		}
		strs[n] = s.replace("%s", "" + 60);

		// The new dialog replaces parent.dialog, so later dismissals act on the menu.
		parent.dialog = CommonUtils
				.createDialogBuilder((Context) activity)
				.setSingleChoiceItems(strs, checked,
						new SnoozeChoiceClickListener(this)).setCancelable(true)
				.setOnCancelListener(new SnoozeCancelListener(this)).create();
		parent.dialog.setCanceledOnTouchOutside(true);
		parent.dialog.show();
	}
}
