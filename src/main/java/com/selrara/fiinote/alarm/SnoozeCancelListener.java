/*
 * When the snooze-length menu is cancelled, hands the alarm id back to the hosting activity's
 * showAlarm. Only FiiNote and CalendarActivity are handled; other activities get nothing.
 */
package com.selrara.fiinote.alarm;

import android.content.DialogInterface;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class SnoozeCancelListener implements DialogInterface.OnCancelListener {
	final SnoozeMenuClickListener parent;

	SnoozeCancelListener(SnoozeMenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (parent.activity instanceof FiiNote) {
			((FiiNote) parent.activity).showAlarm(parent.alarmId);
		} else if (parent.activity instanceof CalendarActivity) {
			((CalendarActivity) parent.activity).showAlarm(parent.alarmId);
		}
	}
}
