/*
 * Handles the prompt's Stop button: it dismisses the dialog, detaches the alarm store from the
 * activity and broadcasts the alarm state through AlarmStore.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.config.AlarmStore;

final class StopAlarmListener implements DialogInterface.OnClickListener {
	final AlarmDialog parent;
	final Activity activity;
	StopAlarmListener(AlarmDialog parent, Activity activity) {
		this.parent = parent;
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AlarmStore.detachFromActivity(activity);
		AlarmStore.getInstance().broadcastAlarmState(activity);
	}
}
