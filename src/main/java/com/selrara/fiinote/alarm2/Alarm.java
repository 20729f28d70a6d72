/*
 * Models one alarm, stores it as a fixed binary record, works out when it next fires and builds
 * its display text. The date fields use -1 as a marker: year -1 repeats yearly, year and month
 * both -1 repeat monthly, hour -1 means no time, and a nonzero repeatDays mask makes the alarm
 * weekly and takes priority over the date. read and write must keep the same field order and flag
 * bits. nextTrigger turns the fields into a Date, which nextDate and dateLabel use, while the
 * shown time adds snooze minutes to hour and minute.
 */
package com.selrara.fiinote.alarm2;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.selrara.fiinote.util.CalendarUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ListNode;
import com.gartabex.freenote.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class Alarm extends ListNode implements Comparable {
	public transient int pendingId = -1; // 不保存到文件
	public final String uid;
	public boolean enabled = true;

	public int ringMode;
	public boolean persistent = true;

	public int year;
	public int month;
	public int dayOfMonth;

	// 按星期重复的位掩码：1-周日，2-周一，以此类推，64-周六；0表示不按星期重复
	public int repeatDays;

	public int hour;
	public int minute;

	/**
	 * Extra minutes added to hour and minute when sorting and formatting; nextTrigger and sameTime
	 * ignore it.
	 */
	public int snooze;
	public String title;
	public String path;
	public String ringtone;
	public boolean vibrate;
	public boolean silent;
	public boolean weekly;
	public boolean light;
	public boolean strict;

	/**
	 * Used by read and copy, which keep an existing uid instead of making a new one.
	 */
	private Alarm(String id) {
		this.uid = id;
	}

	public Alarm(Calendar cal, boolean hasTime, int mode, boolean on, boolean isWeekly, boolean strictMode) {
		this.uid = NoteEntry.randomId();
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH);
		this.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Without a time, hour is -1 and minute stays 0, so isValid reports false.
		if (hasTime) {
			this.hour = cal.get(Calendar.HOUR_OF_DAY);
			this.minute = cal.get(Calendar.MINUTE);
		} else {
			this.hour = -1;
		}
		this.enabled = on;
		this.ringMode = mode;
		this.weekly = isWeekly;
		this.strict = strictMode;
	}

	/**
	 * Returns an activity PendingIntent that opens path only on Lollipop or later, when quiet is
	 * false and there is vibration or a ringtone; otherwise it returns null. Request code 1 with
	 * FLAG_UPDATE_CURRENT makes equal intents share one PendingIntent, and each call refreshes its
	 * extras.
	 */
	public static PendingIntent pendingIntentFor(Context ctx, String path, boolean quiet, boolean vibrate, String ringtone) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !quiet && (vibrate || ringtone != null)) {
			return PendingIntent.getActivity(ctx, 1, ShortcutHelper.buildOpenIntent(ctx, path), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return null;
	}

	public final boolean hasSound() {
		return !silent && (vibrate || ringtone != null);
	}

	public static Alarm read(InputStream in, byte[] buf) throws Exception {
		// Accepts record versions 0 and 1; version 0 has no snooze byte, so snooze stays 0.
		int ver = in.read();
		if (ver > 1) {
			throw new Exception();
		}

		Alarm a = new Alarm(CommonUtils.readShortString(in));
		a.path = CommonUtils.readShortString(in);
		a.title = CommonUtils.readStringWithShortLength(in, buf);
		a.ringtone = CommonUtils.readStringWithShortLength(in, buf);

		a.year = CommonUtils.readShort(in, buf);
		// The byte casts restore -1 markers: write stores -1 as 0xFF, read() returns that as 255,
		// and the (byte) cast turns it back into -1.
		a.month = (byte) in.read();
		a.dayOfMonth = (byte) in.read();
		a.hour = (byte) in.read();
		a.minute = in.read();
		if (ver > 0) {
			a.snooze = in.read();
		}
		a.repeatDays = in.read();
		a.ringMode = in.read();

		// The flag bits match write: 1 enabled, 2 vibrate, 4 persistent, 8 weekly, 16 silent, 32
		// light, 64 strict.
		int b = CommonUtils.readUnsignedByte(in);
		a.enabled = 1 == (b & 1);
		a.vibrate = 2 == (b & 2);
		a.persistent = 4 == (b & 4);
		a.weekly = 8 == (b & 8);
		a.silent = 16 == (b & 16);
		a.light = 32 == (b & 32);
		a.strict = 64 == (b & 64);
		return a;
	}

	public final int compareTo(Object another) {
		Alarm a2 = (Alarm) another;
		if (this == a2) {
			return 0;
		}

		// Orders by minute of day with snooze added and ignores the date: 8:30 with snooze 10
		// gives 520, which sorts before 8:45 at 525, so the result is -1.
		long diff = (this.hour * 60 + this.minute + this.snooze) - (a2.hour * 60 + a2.minute + a2.snooze);
		return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
	}

	public final Object clone() {
		return copy();
	}

	public final Alarm copy() {
		// Copies every field, including uid and the transient pendingId; String fields are shared
		// references.
		Alarm a = new Alarm(this.uid);
		a.pendingId = this.pendingId;
		a.title = this.title;

		a.path = this.path;
		a.year = this.year;
		a.month = this.month;
		a.dayOfMonth = this.dayOfMonth;
		a.hour = this.hour;
		a.minute = this.minute;
		a.snooze = this.snooze;

		a.repeatDays = this.repeatDays;
		a.enabled = this.enabled;
		a.vibrate = this.vibrate;
		a.silent = this.silent;
		a.light = this.light;
		a.ringtone = this.ringtone;
		a.ringMode = this.ringMode;
		a.persistent = this.persistent;
		a.weekly = this.weekly;
		a.strict = this.strict;
		return a;
	}

	public final String repeatLabel(Context ctx) {
		// Takes the first case that applies: weekday mask text, then the monthly label, then the
		// yearly label, else an empty string for a one-off date. formatTimeWithDay uses the empty
		// result to decide to add a date.
		return repeatDays != 0 ? ("(" + CommonUtils.bitmaskToString(repeatDays) + ")") : (month == -1 ? ("(" + ctx.getString(R.string.monthly) + ")") : (year == -1 ? ("(" + ctx.getString(R.string.yearly) + ")") : ""))
		;
	}

	public final String formatTime() {
		// Carries snooze overflow into the hour and wraps at midnight: 23:50 with snooze 20 gives
		// ln 70, so the hour is (23+1)%24=0 and the minute is 10.
		int min = this.hour;
		int ln = this.minute + this.snooze;
		return CommonUtils.formatTime((min + ln / 60) % 24, ln % 60, NotePreferences.getInstance().use12Hour);
	}

	public final boolean sameTime(Alarm another) {
		if (this == another) {
			return true;
		}

		// Weekly alarms match on hour, minute and mask alone; others also need the same year,
		// month and day, so their -1 markers must match too.
		if ((this.hour == another.hour)) {
			if (this.minute == another.minute) {
				if (this.repeatDays != 0) {
					return this.repeatDays == another.repeatDays;
				} else {
					return this.year == another.year && this.month == another.month && this.dayOfMonth == another.dayOfMonth;
				}
			}
		}
		return false;
	}

	public final boolean isBefore(int year, int month, int day, int hour, int minute) {
		if (this.repeatDays == 0 && this.year != -1) {
			// Packs the date into one ordinal with 32-day months and 12-month years. Because
			// dayOfMonth stays below 32 and month below 12, the order matches calendar order. Only
			// one-off alarms with a real year are compared, and true means the alarm falls at or
			// before the given moment.
			long t1 = this.year * 12 * 32 * 24 * 60l + this.month * 32 * 24 * 60 + this.dayOfMonth * 24 * 60 + this.hour * 60 + this.minute;
			long t2 = year * 12 * 32 * 24 * 60l + month * 32 * 24 * 60 + day * 24 * 60 + hour * 60 + minute;
			return t1 <= t2;
		} else {
			return false;
		}
	}

	public final boolean isValid() {
		// Needs a weekday mask or a day, plus a time.
		return (this.dayOfMonth != -1 || this.repeatDays != 0) && this.hour != -1;
	}

	public final int totalMinutes() {
		// Returns hour plus the whole hours carried from minute plus snooze: 9:50 with snooze 15
		// gives 9 + 65/60 = 10.
		return this.hour + (this.minute + this.snooze) / 60;
	}

	public final boolean matchesDate(int y, int m, int d, int lastDayOfMonth) {
		if (this.repeatDays != 0) {
			// m is 0-based here and is passed 1-based to weekdayOf; the returned weekday index
			// becomes the bit tested against the mask.
			int day = 1 << CalendarUtil.weekdayOf(y, m + 1, d);
			return (this.repeatDays & day) != 0;
		} else if (this.year == -1) {
			// For monthly or yearly alarms, a day past the month's end fires on the last day: day
			// 31 matches d=30 when lastDayOfMonth is 30.
			return (this.month == -1 || this.month == m) && (this.dayOfMonth == d || (this.dayOfMonth > d && d == lastDayOfMonth));
		} else {
			return this.year == y && this.month == m && this.dayOfMonth == d;
		}
	}

	public final boolean matchesCalendar(Calendar cal) {
		// Only one-off alarms can match; weekly ones return false.
		return this.repeatDays == 0 && cal.get(Calendar.YEAR) == this.year && cal.get(Calendar.MONTH) == this.month && cal.get(Calendar.DATE) == this.dayOfMonth;
	}

	public final Date nextDate() {
		return nextTrigger(this.repeatDays, this.year, this.month, this.dayOfMonth, this.hour, this.minute);
	}

	public final boolean sameAs(Alarm another) {
		if (this == another) {
			return true;
		}
		// On top of sameTime, compares the text fields, where null equals only null, and every
		// setting; uid and pendingId are not compared.
		if (!sameTime(another)) {
			return false;
		}

		if (this.title != null && !this.title.equals(another.title) || (this.title == null && another.title != null)) {
			return false;
		}

		if (this.path != null && !this.path.equals(another.path) || (this.path == null && another.path != null)) {
			return false;
		}

		if ((this.ringtone != null && !this.ringtone.equals(another.ringtone)) || (this.ringtone == null && another.ringtone != null)) {
			return false;
		}

		return this.snooze == another.snooze && this.enabled == another.enabled && this.vibrate == another.vibrate && this.silent == another.silent && this.light == another.light && this.ringMode == another.ringMode && this.persistent == another.persistent && this.weekly == another.weekly && this.strict == another.strict;
	}

	public final String dateLabel() {
		// A weekday mask or a missing day shows the mask text; monthly shows the bare day; yearly
		// shows day and month, ordered by localeIndex; a one-off date formats nextDate.
		return repeatDays != 0 || dayOfMonth == -1 ? CommonUtils.bitmaskToString(repeatDays) : (month == -1 ? ("" + dayOfMonth) : (year == -1 ? CommonUtils.formatDayMonth(NotePreferences.getInstance().localeIndex == 1, month, dayOfMonth) : NotePreferences.dateFormat.format(nextDate())));
	}

	public final String formatTimeWithDay(Context ctx) {
		String rep = repeatLabel(ctx);
		if (rep.length() > 0) {
			return formatTime() + rep;
		} else {
			// An empty repeat label means a dated alarm, so '+1 ' marks snooze pushing it past
			// midnight: 23:50 with snooze 20 gives 23 + 70/60 = 24.
			boolean nextDay = this.hour + (this.minute + this.snooze) / 60 >= 24;
			return dateLabel() + ((nextDay ? ("+1 ") : " ") + formatTime());
		}
	}

	/**
	 * dt is in milliseconds. Under one second it gives the one-second text; otherwise dt splits
	 * into hours, minutes and seconds, and seconds show only when hours and minutes are both zero.
	 * For dt 3,725,000 that is 3725 s, h 1, remainder 125, m 2, so '%1' and '%2' become 1 and 2.
	 */
	public static final CharSequence describeRemaining(Context ctx, long dt, int color, int color2) {
		CharSequence s;
		if (dt < 1000) {
			s = (ctx.getString(R.string.in_1sec));
		} else {
			long d = dt / 1000;
			long h = d / 3600;
			d -= h * 3600;
			long m = d / 60;
			d -= m * 60;
			if (h == 0 && m == 0) {
				s = (ctx.getString(R.string.in_seconds_).replace("%d", String.valueOf(d)));
			} else if (color != 0) {
				SpannableStringBuilder sb = new SpannableStringBuilder(ctx.getString(R.string.in_hours_minutes_));
				SpannableStringBuilder hs = SpanUtils.colored(String.valueOf(h), h == 0 ? color : color2);
				SpannableStringBuilder ms = SpanUtils.colored(String.valueOf(m), m == 0 ? color : color2);

				int index = TextUtils.indexOf(sb, "%1");
				sb.replace(index, index + 2, hs);
				index = TextUtils.indexOf(sb, "%2");
				sb.replace(index, index + 2, ms);
				s = (sb);
			} else {
				s = (ctx.getString(R.string.in_hours_minutes_).replace("%1", String.valueOf(h)).replace("%2", String.valueOf(m)));
			}
		}
		return s;
	}

	public final String soundLabel(Context ctx) {
		String beep = ctx.getString(R.string.beep);
		String alarm = ctx.getString(R.string.alarm_ring);
		String vibrate = ctx.getString(R.string.alarm_vibrate);
		// Silent alarms show the beep label. Otherwise ringtone and vibrate come before light, and
		// the silent label is the last fallback.
		if (!silent) {
			return ringtone != null && this.vibrate ? (alarm + "+" + vibrate) : (ringtone != null ? alarm : (this.vibrate ? vibrate : (light ? ctx.getString(R.string.light) : ctx.getString(R.string.silent))));
		}
		return beep;
	}

	public final String describePrompt(Context ctx, long dt) {
		// Fills '%1' with the remaining time as plain text and '%2' with soundLabel.
		return repeatDays == 0 ? ctx.getString(R.string.alarm_prompt_2).replace("%1", describeRemaining(ctx, dt, 0, 0)).replace("%2", soundLabel(ctx)) : ctx.getString(R.string.alarm_prompt_2).replace("%1", describeRemaining(ctx, dt, 0, 0)).replace("%2", soundLabel(ctx));
	}

	public final String displayTitle(Context ctx) {
		// Joins the alarm title and the linked note's display name as 'title - note' when both
		// exist, uses whichever one exists otherwise, and uses the untitled string when there is
		// neither.
		String title = null;
		if (this.path != null) {
			NoteEntry note = NoteRegistry.findNote(this.path, null);
			if (note != null) {
				title = note.displayName(false);
			}
		}

		if (title != null) {
			if (this.title != null) {
				title = this.title + " - " + title;
			}
		} else {
			if (this.title != null) {
				title = this.title;
			} else {
				title = (title = ctx.getString(R.string.untitled));
			}
		}
		return title;
	}

	@SuppressLint("NewApi")
	public final PendingIntent pendingIntent(Context ctx) {
		// Same rule as pendingIntentFor, with hasSound in place of the quiet, vibrate and ringtone
		// tests.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !hasSound()) ? null : PendingIntent.getActivity(ctx, 1, ShortcutHelper.buildOpenIntent(ctx, path), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public final void write(OutputStream out, byte[] buf) throws IOException {
		// Always writes record version 1, which read accepts along with its snooze byte; the field
		// order must match read exactly.
		out.write(1);

		CommonUtils.writeByteString(out, this.uid);
		CommonUtils.writeByteString(out, this.path);
		CommonUtils.writeShortString(out, this.title, buf);
		CommonUtils.writeShortString(out, this.ringtone, buf);
		CommonUtils.writeShort(out, (short) this.year, buf);

		// Masking stores -1 as 0xFF so that read can restore it with a byte cast; year is written
		// as a short.
		out.write(this.month & 0xFF);
		out.write(this.dayOfMonth & 0xFF);
		out.write(this.hour);
		out.write(this.minute);
		out.write(this.snooze);
		out.write(this.repeatDays);
		out.write(this.ringMode);

		int b = 0;
		if (this.enabled) {
			b |= 1;
		}
		if (this.vibrate) {
			b |= 2;
		}
		if (this.persistent) {
			b |= 4;
		}
		if (this.weekly) {
			b |= 8;
		}
		if (this.silent) {
			b |= 16;
		}
		if (this.light) {
			b |= 32;
		}
		if (this.strict) {
			b |= 64;
		}
		out.write(b);
	}

	/**
	 * Returns null only for a dated alarm whose day is -1.
	 */
	public final static Date nextTrigger(int repeatDays, int year, int month, int day, int hour, int minute) {
		if (repeatDays != 0) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			GregorianCalendar now = new GregorianCalendar();
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
			// bit index of the mask, where bit value 1 is Sunday.
			int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
			cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			int bit = 1 << dayOfWeek;
			// Today counts only if its time is still ahead. A time under 10 seconds away is pushed
			// to about 10 s out: dt 4000 adds 10-4=6 seconds.
			if ((repeatDays & bit) == bit) {
				long dt = cal.getTimeInMillis() - System.currentTimeMillis();
				if (dt > 0) {
					if (dt < 10000) { // 不足10秒时推迟到10秒后
						cal.add(Calendar.SECOND, (int) (10 - dt / 1000));
					}
					return cal.getTime();
				}
			}
			// Scans the next seven days, wrapping j above 6 back into 0..6, and moves to the first
			// day in the mask. When only today is set and its time has passed, j reaches
			// dayOfWeek+7 and the date moves a full week.
			for (int j = dayOfWeek + 1; (j < dayOfWeek + 8); j++) {
				bit = 1 << (j > 6 ? (j - 7) : j);
				if ((repeatDays & bit) == bit) {
					cal.add(Calendar.DATE, j - dayOfWeek);
					break;
				}
			}
			return cal.getTime();
		} else {
			if (day == -1) {
				return null;
			}
			Calendar cal = Calendar.getInstance();
			// 先设为1号再设置年月，避免日期溢出
			cal.set(Calendar.DATE, 1);

			if (year != -1) {
				cal.set(Calendar.YEAR, year);
			}
			if (month != -1) {
				cal.set(Calendar.MONTH, month);
			}
			cal.set(Calendar.DATE, day);
			// Without a time, the current time of day stays in the calendar.
			if (hour != -1) {
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}

			// A dated alarm with a year returns its moment as is, even if that moment has passed.
			if (year != -1) {
				return cal.getTime();
			}

			while (true) {
				// For example, day 31 set in April rolls to May 1; setting day 1 and stepping back
				// one day gives April 30.
				if (day != cal.get(Calendar.DATE)) {
					// 日期溢出时（如2月30日）改为上个月的最后一天
					cal.set(Calendar.DATE, 1);
					cal.add(Calendar.DATE, -1);
				}

				long dt = cal.getTimeInMillis() - System.currentTimeMillis();
				if (dt > 0) {
					if (dt < 10000) { // 不足10秒时推迟到10秒后
						cal.add(Calendar.SECOND, (int) (10 - dt / 1000));
					}
					return cal.getTime();
				} else {
					// A past moment moves one month ahead for monthly alarms or one year ahead for
					// yearly ones. The day is then set again so the overflow check runs once more.
					if (month == -1) {
						cal.add(Calendar.MONTH, 1);
					} else {
						cal.add(Calendar.YEAR, 1);
					}
					cal.set(Calendar.DATE, day);
				}
			}
		}
	}
}
