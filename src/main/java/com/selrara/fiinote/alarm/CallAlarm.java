/*
 * Receives alarm broadcasts whose data URI host is the alarm id and whose extras carry its
 * settings. For a regular fire of a repeating alarm, it first schedules the next occurrence with
 * the same extras. If snooze is on and a call is active, it postpones the alarm by five minutes
 * and stops there. Otherwise it holds a wake lock and starts AlarmService when there is sound or
 * vibration, or posts a notification instead, then opens the note or calendar activity.
 */
package com.selrara.fiinote.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.util.CommonUtils;

public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		if (uri == null)
			return;
		String id = uri.getHost(); // alarm id
		if (id == null)
			return;
		Bundle b = intent.getExtras();
		if (b == null)
			return;
		PathUtils.initDirs(context);
		String path = (String) b.get("FILE");
		boolean v = b.getBoolean("VOL");
		boolean vb = b.getBoolean("VIB");
		boolean bp = b.getBoolean("BP");
		boolean lt = b.getBoolean("LT");
		int ring = b.getInt("RING");
		String tone = b.getString("SND");
		if (tone != null && tone.length() == 0)
			tone = null;
		boolean snoozeEnabled = b.getBoolean("SNZ");
		boolean strict = b.getBoolean("UNL");

		// Snooze fires carry the fiinote_snooze_alarm scheme and never schedule a next occurrence.
		if (!"fiinote_snooze_alarm".equals(uri.getScheme())) {
			String week = (String) b.get("WEEK");
			if (week != null) {
				String[] wa = CommonUtils.splitChar(week, ',');
				// WEEK holds six comma-separated fields: repeat days, year, month, day, hour and
				// minute. Unparsable fields become 0, and strings of any other length are ignored.
				if (wa.length == 6) {
					int repeatDays = CommonUtils.parseIntOr(wa[0], 0);
					int y = CommonUtils.parseIntOr(wa[1], 0);
					int m = CommonUtils.parseIntOr(wa[2], 0);
					int d = CommonUtils.parseIntOr(wa[3], 0);
					int h = CommonUtils.parseIntOr(wa[4], 0);
					int mm = CommonUtils.parseIntOr(wa[5], 0);

					if (repeatDays != 0 || y == -1 || m == -1) { // repeating alarm: schedule the next occurrence
						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);

						Intent aintent = new Intent(context, CallAlarm.class);
						aintent.setData(Uri.parse("fiinote_alarm://" + id));
						// The request must match the original's data URI to find and cancel the
						// pending alarm before replacing it.
						PendingIntent old = PendingIntent.getBroadcast(context,
								0, aintent, PendingIntent.FLAG_NO_CREATE);
						if (old != null) {
							am.cancel(old);
						}
						if (path != null)
							aintent.putExtra("FILE", path);
						aintent.putExtra("WEEK", repeatDays + "," + y + "," + m
								+ "," + d + "," + h + "," + mm);
						aintent.putExtra("VOL", v);
						aintent.putExtra("VIB", vb);
						aintent.putExtra("BP", bp);
						aintent.putExtra("LT", lt);
						aintent.putExtra("RING", ring);
						// A missing tone is sent as an empty string, which receivers turn back
						// into null.
						aintent.putExtra("SND", (tone == null ? "" : tone));
						aintent.putExtra("SNZ", snoozeEnabled);
						aintent.putExtra("UNL", strict);
						PendingIntent pi = PendingIntent.getBroadcast(context,
								0, aintent, PendingIntent.FLAG_UPDATE_CURRENT);
						long firedDate = Alarm.nextTrigger(repeatDays, y, m,
								d, h, mm).getTime();
						CommonUtils.setAlarm(am, firedDate, pi, Alarm
								.pendingIntentFor(context, path, bp, vb, tone));
						Log.d("FreeNote", "[Alarm set after]"
								+ (firedDate - System.currentTimeMillis())
								/ 1000 / 60 + " minutes");
					}
				}
			}
		}

		if (snoozeEnabled) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				FavNotifier.cancelAlarm(context);

				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				// The received intent, extras included, is reused under the snooze scheme.
				intent.setData(Uri.parse("fiinote_snooze_alarm://" + id));
				PendingIntent old = PendingIntent.getBroadcast(context, 0,
						intent, PendingIntent.FLAG_NO_CREATE);
				if (old != null) {
					am.cancel(old);
				}
				PendingIntent pi = PendingIntent.getBroadcast(context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				long firedDate = System.currentTimeMillis() + 5 * 60 * 1000; // 5분
																				// 이후
																				// 재
																				// 시도
				CommonUtils.setAlarm(am, firedDate, pi, null);
				return;
			}
		}

		// Alarms with a note path open the editor; others open the calendar.
		Intent actionIntent = new Intent(context, (path == null ? CalendarActivity.class
						: FiiNote.class));
		actionIntent.putExtra("RUN_SELF", true);
		actionIntent.setData(Uri.parse("fiinote_alarm://" + id));
		actionIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				);

		// BP suppresses the service, as does having neither a tone nor vibration; those cases get
		// only a notification.
		if (!bp && (tone != null || vb)) {

			synchronized (lock) {
				if (wakeLock == null) {
					PowerManager powerManager = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE,
							"FiiNote:Alarm");
					// Without reference counting, one release frees the lock however many alarms
					// acquired it.
					wakeLock.setReferenceCounted(false);
				}
				wakeLock.acquire();
				Log.d("FreeNote", "wake lock is acquried");
				// Interrupting the old releaser wakes it early, but it no longer matches
				// wakeLockThread and so leaves the lock alone. The new thread restarts the
				// 30-second hold.
				if (wakeLockThread != null) {
					try {
						wakeLockThread.interrupt();
					} catch (Throwable ee) {
					}
				}
				wakeLockThread = new WakeLockReleaser(this);
				wakeLockThread.start();
			}
			Log.d("FreeNote", "start alarm service");

			Intent i = new Intent(context, AlarmService.class);
			if (path != null)
				i.putExtra("FILE", path);
			i.putExtra("ID", id);
			i.putExtra("VOL", v);
			i.putExtra("VIB", vb);
			i.putExtra("BP", bp);
			i.putExtra("LT", lt);
			i.putExtra("RING", ring);
			i.putExtra("SND", (tone == null ? "" : tone));
			i.putExtra("UNL", strict);
			// API 26 and later need startForegroundService for a background start; AlarmService
			// calls startForeground in onCreate.
			if (Build.VERSION.SDK_INT >= 26) {
				context.startForegroundService(i);
			} else {
				context.startService(i);
			}

		} else {
			FavNotifier.showAlarm(context, lt, bp, vb, actionIntent);
		}
		// Every path that reaches here starts the activity, including the service case.
		context.startActivity(actionIntent);
	}

	/**
	 * Shared with WakeLockReleaser and guarded by lock.
	 */
	static PowerManager.WakeLock wakeLock;
	static final Object lock = new Object();
	static Thread wakeLockThread;

}
