/*
 * Builds the non-cancelable alarm prompt. Stop goes to StopAlarmListener, and the snooze button
 * reschedules with the stored snooze minutes. The title's option button swaps the prompt for a
 * choice of snooze lengths. The AlertDialog lives in the dialog field, which the snooze menu later
 * replaces.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class AlarmDialog {

	AlertDialog dialog;

	public AlarmDialog(Activity activity, String id) {
		Alarm alarm = AlarmStore.getInstance().getAlarmById(id);
		
		View titleView = ViewInflater.inflate(activity,
				R.layout.dlg_move_to_title);
		((TextView) titleView.findViewById(R.id.title)).setText(R.string.prompt);
		((Button) titleView.findViewById(R.id.right_btn))
				.setText(R.string.option);
		titleView.findViewById(R.id.right_btn).setOnClickListener(
				new SnoozeMenuClickListener(this, activity, id));

		// The negative label replaces %s in the snooze string with the current snoozeTime, so 10
		// gives a 10-minute label.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setCustomTitle(titleView)
				.setCancelable(false)
				.setPositiveButton(R.string.alarm_stop,
						new StopAlarmListener(this, activity))
				.setNegativeButton(
						activity.getString(R.string.alarm_snooze_options)
								.replace("%s",
										AppSettings.getInstance(activity).snoozeTime
												+ ""),
						new SnoozeButtonListener(this, activity, id));
		
		// The message is left out when the id matches no stored alarm.
		if(alarm!=null)
			builder.setMessage(alarm.displayTitle(activity) + "(" + alarm.soundLabel(activity) +")");
		
		dialog = builder.create();
	}

	public final void showDialog() {
		// From API 8 the buttons are styled once the dialog is shown; older versions style them
		// right after show().
		if (Build.VERSION.SDK_INT >= 8) {
			dialog.setOnShowListener(new AlarmShowListener(this));
		}
		dialog.show();
		if (Build.VERSION.SDK_INT < 8) {
			DialogUtils.styleDialogButtons(dialog);
		}

	}

	public final void dismissDialog() {
		dialog.dismiss();
	}
	
}
