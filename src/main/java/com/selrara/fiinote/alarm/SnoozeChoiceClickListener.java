/*
 * Handles a pick in the snooze-length menu. It converts the chosen row to minutes and stores that
 * as the snooze time. It then schedules a snooze broadcast for the alarm the same way
 * SnoozeButtonListener does, using the new value.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SnoozeChoiceClickListener implements DialogInterface.OnClickListener {
	final SnoozeMenuClickListener menu;

	SnoozeChoiceClickListener(SnoozeMenuClickListener menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Rows 0 to 5 map to 5 to 30 minutes; row 6 would give 35 and is mapped to 60, so which 2
		// gives 15.
		int snoozeTime = (which + 1) * 5;
		if (snoozeTime == 35)
			snoozeTime = 60;
		dialog.dismiss();
		// The delay below rereads snoozeTime through AppSettings.getInstance rather than using the
		// local value.
		AppSettings.setSnoozeTime(snoozeTime);

		Activity activity = menu.activity;
		String id = menu.alarmId;
		AlarmStore.detachFromActivity(activity);

		Alarm alarm = AlarmStore.getInstance().getAlarmById(id);

		if (alarm == null) {
			Toast.makeText(activity, R.string.alarm_empty, Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent i = new Intent(activity, CallAlarm.class);
		i.setData(Uri.parse("fiinote_snooze_alarm://" + alarm.uid));
		AlarmManager am = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// Cancels an existing snooze for this uid before replacing it.
		PendingIntent old = PendingIntent.getBroadcast(activity, 0, i,
				PendingIntent.FLAG_NO_CREATE);
		if (old != null) {
			am.cancel(old);
		}

		if (alarm.path != null)
			i.putExtra("FILE", alarm.path + "");
		i.putExtra("WEEK", alarm.repeatDays + "," + alarm.year + ","
				+ alarm.month + "," + alarm.dayOfMonth + "," + alarm.hour + ","
				+ alarm.minute);
		i.putExtra("VOL", alarm.enabled);
		i.putExtra("VIB", alarm.vibrate);
		i.putExtra("BP", alarm.silent);
		i.putExtra("LT", alarm.light);
		i.putExtra("RING", alarm.ringMode);
		// A null ringtone is sent as an empty string, which CallAlarm reads back as no tone.
		i.putExtra("SND", alarm.ringtone == null ? "" : alarm.ringtone);
		i.putExtra("SNZ", alarm.weekly);
		i.putExtra("UNL", alarm.strict);
		PendingIntent pi = PendingIntent.getBroadcast(activity, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Fires snoozeTime minutes from now, so 30 gives 1800000 ms.
		CommonUtils.setAlarm(am,
				System.currentTimeMillis() + AppSettings.getInstance(activity).snoozeTime * 60 * 1000L,
				pi, alarm.pendingIntent(activity));
	}
}
