package com.selrara.fiinote.config;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.alarm.CallAlarm;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.util.CalendarUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.NodeList;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public final class AlarmStore extends FileBackedSettings {

	/**
	 * Insertion order, with addLast for new alarms, is the order that encode writes and that
	 * refreshCounts uses to number pendingId from 1.
	 */
	private NodeList alarmList = new NodeList();
	/**
	 * Kept outside the list and written after it behind a 1/0 flag byte; takePendingAlarm hands it
	 * out once and then clears it.
	 */
	private Alarm pendingAlarm;

	/**
	 * Public tallies that refreshCounts recomputes on each call.
	 */
	public int inactiveCount = 0;
	public int activeCount = 0;

	private static AlarmStore instance;

	public static AlarmStore getInstance() {
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * The existing instance is reused; when load fails it is dropped and false is returned, so the
	 * static delegates at the end would then throw NullPointerException.
	 */
	public static boolean initialize(Context context) {
		if (AlarmStore.instance == null) {
			instance = new AlarmStore();
		}
		if (!instance.load(context,
				new File(PathUtils.getNotesPath() + "alarm.nta"))) {
			instance = null;
			return false;
		}

		return true;
	}

	// ===== Day marks for month grid =====
	private static final transient boolean[] dayMarks = new boolean[31];

	/**
	 * month is 0-based; setting the 1st of month+1 and stepping back one day gives the last day,
	 * e.g. month 1 in a non-leap year becomes the 1st of March minus a day, so lastDay is 28.
	 */
	public final boolean[] getDayMarks(int year, int month) {
		Arrays.fill(dayMarks, false);
		Calendar cal = Calendar.getInstance();
		cal.set(year, month + 1, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		int lastDay = cal.get(Calendar.DAY_OF_MONTH);
		// Skips non-persistent alarms, and one-off alarms that either fall outside this year and
		// month (-1 matches any) or have no day of month.
		synchronized (lock) {
			Alarm node = (Alarm) alarmList.head;
			while (node != null) {
				if (!node.persistent
						|| !((node.repeatDays != 0)
								|| ((node.year == year || node.year == -1)
										&& (node.month == month || node.month == -1) && node.dayOfMonth != -1))) {
					node = (Alarm) node.next;
					continue;
				}
				if (node.repeatDays != 0) {
					// The 1st's weekday and the bit index d share one numbering, so 1 - weekday +
					// d is the first day of the month with weekday d; e.g. weekday 3 and d 5 give
					// day 3, then 10, 17, 24 and 31 over the weeks t.
					int currentDayOfWeek = CalendarUtil.weekdayOf(year,
							month + 1, 1);
					for (int d = 0; d < 7; d++) {
						if ((node.repeatDays & (1 << d)) == (1 << d)) {
							int daysLater = 1 - currentDayOfWeek + d;
							for (int t = 0; t < 6; t++) {
								// Offsets of zero or less fall in the previous month; six weeks
								// cover every possible offset.
								if (t * 7 + daysLater <= 0) {
									continue;
								}
								if (t * 7 + daysLater <= 31) {
									dayMarks[t * 7 + daysLater - 1] = true;
								} else {
									break;
								}
							}
						}
					}
				} else if (node.dayOfMonth > lastDay) {
					dayMarks[lastDay - 1] = true;
				} else {
					dayMarks[node.dayOfMonth - 1] = true;
				}
				node = (Alarm) node.next;
			}
		}
		return dayMarks;
	}

	/**
	 * Gives an empty array rather than null when nothing matches, and sorts the result by Alarm's
	 * natural ordering.
	 */
	public final Alarm[] getAlarmsForDay(int year, int month, int day) {
		int idx = 0;
		Calendar cal = Calendar.getInstance();
		cal.set(year, month + 1, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		int lastDay = cal.get(Calendar.DAY_OF_MONTH);
		synchronized (lock) {
			// Counts first and fills second, so both passes must use the same matchesDate test or ret
			// would be sized wrong.
			int count = 0;
			Alarm n = (Alarm) alarmList.head;
			while (n != null) {
				if (n.matchesDate(year, month, day, lastDay)) {
					count++;
				}
				n = (Alarm) n.next;
			}
			Alarm[] ret = new Alarm[count];
			if (count > 0) {
				n = (Alarm) alarmList.head;
				while (n != null) {
					if (n.matchesDate(year, month, day, lastDay)) {
						ret[idx] = n;
						idx++;
					}
					n = (Alarm) n.next;
				}
			}
			Arrays.sort(ret);
			return ret;
		}
	}

	/**
	 * Scans from head to tail and returns the first stored alarm for which sameAs holds, or null.
	 */
	private Alarm findConflict(Alarm alarm) {
		synchronized (lock) {
			Alarm node = (Alarm) alarmList.head;
			while (node != null) {
				if (alarm.sameAs(node)) {
					return node;
				}
				node = (Alarm) node.next;
			}
		}
		return null;
	}

	@Override
	protected final void decode(Context context, byte[] raw) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(raw);
		int version = bis.read();
		if (version != 0) {
			throw new Exception();
		}
		synchronized (lock) {
			alarmList.clear();
			byte[] buf = new byte[8];
			int count = CommonUtils.readUnsignedShort(bis, buf);
			for (int i = 0; i < count; i++) {
				Alarm a = Alarm.read(bis, buf);
				alarmList.addLast(a);

			}
			if (bis.read() == 1) {
				pendingAlarm = Alarm.read(bis, buf);
			} else {
				pendingAlarm = null;
			}
		}
	}

	@Override
	protected final byte[] encode() {
		byte[] ret;
		synchronized (lock) {
			if (pendingAlarm != null || alarmList.size != 0) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
					// version is 0
					bos.write(0);
					byte[] buf = new byte[8];
					CommonUtils.writeShort(bos, (short) alarmList.size, buf);
					Alarm node = (Alarm) alarmList.head;
					while (node != null) {
						node.write(bos, buf);
						node = (Alarm) node.next;
					}
					if (pendingAlarm == null) {
						bos.write(0);
					} else {
						bos.write(1);
						pendingAlarm.write(bos, buf);
					}
					ret = bos.toByteArray();
				} catch (Exception e) {
					ret = null;
				}
			} else {
				ret = null;
			}
		}
		return ret;
	}

	public final void setPendingAlarm(Context context, Alarm alarm) {
		synchronized (lock) {
			pendingAlarm = alarm;
			if (!saveFile(PathUtils.getNotesPath(),
					PathUtils.getNotesPath() + "alarm.nta", "alarm")) {
				Toast.makeText(context, R.string.prompt_save_err,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Walks back from the tail while pendingId counts down from size, so a match gets its 1-based
	 * position, e.g. the head of a three-item list gets 1. A match is swapped in place by
	 * relinking both neighbours, head and tail; size stays as it is because the node count does
	 * not change. With no match the alarm is appended and numbered with the new size.
	 */
	public final void updateAlarm(Context context, Alarm alarm) {
		synchronized (lock) {
			int pendingId = alarmList.size;
			Alarm n = (Alarm) alarmList.tail;
			while (n != null) {
				if (alarm.uid.equals(n.uid)) {
					alarm.pendingId = pendingId;
					// put the new alarm in place of the stored one
					if (n != alarm) {
						if (n == alarmList.head) {
							alarmList.head = alarm;
						} else {
							n.prev.next = alarm;
						}
						if (n == alarmList.tail) {
							alarmList.tail = alarm;
						} else {
							n.next.prev = alarm;
						}
						alarm.next = n.next;
						alarm.prev = n.prev;
						n.prev = null;
						n.next = null;
					}
					if (!saveFile(PathUtils.getNotesPath(),
							PathUtils.getNotesPath() + "alarm.nta", "alarm")) {
						Toast.makeText(context, R.string.prompt_save_err,
								Toast.LENGTH_LONG).show();
					}
					return;
				}
				n = (Alarm) n.prev;
				pendingId--;
			}
			alarmList.addLast(alarm);
			alarm.pendingId = alarmList.size;
			if (!saveFile(PathUtils.getNotesPath(),
					PathUtils.getNotesPath() + "alarm.nta", "alarm")) {
				Toast.makeText(context, R.string.prompt_save_err,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns null, not an empty array, when the list is empty; otherwise a sorted copy of the
	 * nodes.
	 */
	public final Alarm[] getAllAlarms() {
		List<Alarm> alarms = new LinkedList<Alarm>();
		synchronized (lock) {
			Alarm n = (Alarm) alarmList.head;
			while (n != null) {
				alarms.add(n);
				n = (Alarm) n.next;
			}
			Alarm[] ret;
			if (alarms.size() == 0) {
				ret = null;
			} else {
				ret = alarms.toArray(new Alarm[0]);
				Arrays.sort(ret);
			}
			return ret;
		}
	}

	/**
	 * Looks up by path through findById, and returns null when isBefore holds for the current
	 * minute.
	 */
	public final Alarm getActiveAlarmById(String id) {
		Alarm a = findById(id);
		if (a != null) {
			Calendar cal = Calendar.getInstance();
			if (a.isBefore(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) /* 从0开始 */,
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))) {
				return null;
			}
		}
		return a;
	}

	/**
	 * Matches id against path, not uid, scanning from the tail, so the most recently appended
	 * match wins; id must be non-null.
	 */
	public final Alarm findById(String id) {
		synchronized (lock) {
			Alarm n = (Alarm) alarmList.tail;
			while (n != null) {
				if (id.equals(n.path)) {
					return n;
				}
				n = (Alarm) n.prev;
			}
		}
		return null;
	}

	/**
	 * In matchAny mode the key is split on whitespace, sorted and rejoined only to reject an
	 * all-blank key; matching then uses the separate tokens. Each token, or the whole key, is
	 * searched for as given inside the lowercased title, and alarms with no title are skipped.
	 * Returns null when nothing matches.
	 */
	public final Alarm[] searchAlarms(String key, boolean matchAny) {
		String[] keys = null;
		if (matchAny) {
			keys = key.split("\\s+");
			if (keys.length == 0) {
				return null;
			}
			Arrays.sort(keys);
			key = CommonUtils.joinWithChar(keys, ' ').trim();
			if (key.length() == 0) {
				return null;
			}
		}

		List<Alarm> ret = new LinkedList<Alarm>();
		synchronized (lock) {
			Alarm n = (Alarm) alarmList.head;
			while (n != null) {
				if (n.title != null) {
					String s = n.title.toLowerCase();
					boolean b = false;
					if (matchAny) {
						// 满足任一关键字匹配即可
						for (String k : keys) {
							if (s.indexOf(k) != -1) {
								b = true;
								break;
							}
						}
					} else {
						b = (s.indexOf(key) != -1);
					}
					if (b) {
						ret.add(n);
					}
				}
				n = (Alarm) n.next;
			}
			if (ret.size() == 0) {
				return null;
			} else {
				Alarm[] ret_array = ret.toArray(new Alarm[0]);
				Arrays.sort(ret_array);
				return ret_array;
			}
		}
	}

	/**
	 * Looks up by uid and returns the node's prev link, i.e. the one stored before it in list
	 * order.
	 */
	public final Alarm getNextAlarm(String path) {
		synchronized (lock) {
			Alarm a = getAlarmById(path);
			return (a == null ? null : (Alarm) a.prev);
		}
	}

	/**
	 * Returns the node's next link, i.e. the one stored after it in list order.
	 */
	public final Alarm getPreviousAlarm(String path) {
		synchronized (lock) {
			Alarm a = getAlarmById(path);
			return (a == null ? null : (Alarm) a.next);
		}
	}

	public final Alarm getAlarmById(String id) {
		synchronized (lock) {
			Alarm a = (Alarm) alarmList.head;
			while (a != null) {
				if (id.equals(a.uid)) {
					return a;
				}
				a = (Alarm) a.next;
			}
		}
		return null;
	}

	public final Alarm getLastAlarm() {
		synchronized (lock) {
			return (Alarm) alarmList.tail;
		}
	}

	/**
	 * Numbers pendingId 1..n in list order. Alarms for which isBefore(now) holds go to activeCount
	 * and the rest to inactiveCount; the method returns true if any of the latter has sound.
	 */
	public final boolean refreshCounts() {
		boolean ret = false;
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH); // 从0开始
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		synchronized (lock) {
			Alarm n = (Alarm) this.alarmList.head;
			activeCount = 0;
			inactiveCount = 0;
			int id = 1;
			while (n != null) {
				n.pendingId = id++;
				if (n.isBefore(year, month, day, hour, minute)) {
					activeCount++;
				} else {
					if (n.hasSound()) {
						ret = true;
					}
					inactiveCount++;
				}
				n = (Alarm) n.next;
			}
		}
		return ret;
	}

	/**
	 * Each alarm's PendingIntent uses request code 0, but its data URI holds the uid, so the
	 * intents stay distinct. Both branches drop alarms for which isBefore(now) holds. With
	 * excludeExpired set, an already scheduled intent is also cancelled before the alarm is
	 * rescheduled. The return value says whether any alarm that was scheduled has sound.
	 */
	public final boolean scheduleAll(Context context, AlarmManager mgr,
			boolean excludeExpired, boolean skipBroadcast) {
		boolean foundSoundAlarm = false;
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH); // 从0开始
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		synchronized (lock) {
			Alarm n = (Alarm) this.alarmList.head;
			while (n != null) {
				boolean valid = n.isValid();
				if (!valid) {

				} else if (!excludeExpired
						&& n.isBefore(year, month, day, hour, minute)) {
					// 不设置已经过期的闹钟
					valid = false;
				} else {
					Intent alarmIntent = new Intent(context, CallAlarm.class);
					alarmIntent.setData(Uri.parse("fiinote_alarm://" + n.uid));
					// FLAG_NO_CREATE only looks up an existing intent and yields null when none is
					// scheduled.
					PendingIntent sender =
							PendingIntent.getBroadcast(context, 0, alarmIntent,
									PendingIntent.FLAG_NO_CREATE);
					if (sender != null && excludeExpired) {
						if (mgr == null) {
							mgr =
									(AlarmManager) context
											.getSystemService(Context.ALARM_SERVICE);
						}
						mgr.cancel(sender);
					}
					if (n.isBefore(year, month, day, hour, minute)) {
						valid = false;
					} else {
						if (n.path != null) {
							alarmIntent.putExtra("FILE", n.path);
						}
						// Packs the schedule as comma-separated fields, e.g. repeatDays 0, year
						// -1, month -1, day 15 at 7:30 gives "0,-1,-1,15,7,30".
						alarmIntent.putExtra("WEEK", n.repeatDays + ","
								+ n.year + "," + n.month + "," + n.dayOfMonth
								+ "," + n.hour + "," + n.minute);
						alarmIntent.putExtra("VOL", n.enabled);
						alarmIntent.putExtra("VIB", n.vibrate);
						alarmIntent.putExtra("BP", n.silent);
						alarmIntent.putExtra("LT", n.light);
						alarmIntent.putExtra("RING", n.ringMode);
						alarmIntent.putExtra("SND", n.ringtone == null ? ""
								: n.ringtone);
						alarmIntent.putExtra("SNZ", n.weekly);
						alarmIntent.putExtra("UNL", n.strict);
						// FLAG_UPDATE_CURRENT keeps the existing PendingIntent but replaces its
						// extras with the ones just set.
						sender =
								PendingIntent.getBroadcast(context, 0,
										alarmIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						long next = n.nextDate().getTime();
						if (mgr == null) {
							mgr =
									(AlarmManager) context
											.getSystemService(Context.ALARM_SERVICE);
						}
						CommonUtils.setAlarm(mgr, next, sender, n
								.pendingIntent(context));
						Log.d("FreeNote",
								"[Alarm set after]"
										+ ((next - System.currentTimeMillis()) / 1000 / 60)
										+ " minutes");
					}
				}
				if (valid && n.hasSound()) {
					foundSoundAlarm = true;
				}
				n = (Alarm) n.next;
			}
		}
		// The ALARM_CHANGED broadcast goes out only when skipBroadcast is false and either
		// excludeExpired is set or a sound alarm was scheduled.
		if (!skipBroadcast && (excludeExpired || foundSoundAlarm)) {
			Intent i = new Intent("android.intent.action.ALARM_CHANGED");
			i.putExtra("alarmSet", foundSoundAlarm);
			context.sendBroadcast(i);
		}
		return foundSoundAlarm;
	}

	/**
	 * Returns the live list node with the pending alarm's uid when there is one, or else the
	 * pending copy itself; the pending slot is then cleared and saved. With nothing pending it
	 * returns null and does not save.
	 */
	public final Alarm takePendingAlarm(Context context) {
		Alarm target = pendingAlarm;
		if (pendingAlarm != null) {
			synchronized (lock) {
				target = (Alarm) alarmList.head;
				while (target != null) {
					if (pendingAlarm.uid.equals(target.uid)) {
						break;
					}
					target = (Alarm) target.next;
				}
				if (target == null) {
					target = pendingAlarm;
				}
				pendingAlarm = null;
				if (!saveFile(PathUtils.getNotesPath(),
						PathUtils.getNotesPath() + "alarm.nta", "alarm")) {
					Toast.makeText(context, R.string.prompt_save_err,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		return target;
	}

	@Override
	protected final void resetDefaults(Context context) {
		AlarmManager mgr =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, CallAlarm.class);
		synchronized (lock) {
			Alarm n = (Alarm) alarmList.head;
			while (n != null) {
				i.setData(Uri.parse("fiinote_alarm://" + n.uid));
				PendingIntent pi =
						PendingIntent.getBroadcast(context, 0, i,
								PendingIntent.FLAG_NO_CREATE);
				if (pi != null) {
					mgr.cancel(pi);
				}
				n = (Alarm) n.next;
			}
			pendingAlarm = null;
			alarmList.clear();
			refreshCounts();
		}
	}

	/**
	 * Cancels only the system alarm and leaves the stored entry in place; the state broadcast is
	 * sent only if a scheduled intent was found.
	 */
	public final void cancelAlarm(Context context, Alarm alarm) {
		AlarmManager mgr =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, CallAlarm.class);
		i.setData(Uri.parse("fiinote_alarm://" + alarm.uid));
		PendingIntent pi =
				PendingIntent.getBroadcast(context, 0, i,
						PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			mgr.cancel(pi);
			broadcastAlarmState(context);
		}
	}

	public static void detachFromActivity(Activity a) {
		if (a instanceof FiiNote) {
			((FiiNote) a).alarmHelper.stopAlarm();
		} else if (a instanceof CalendarActivity) {
			((CalendarActivity) a).alarmHelper.stopAlarm();
		}
		a.getIntent().setData(null);
		FavNotifier.cancelAlarm(a);
	}

	/**
	 * Sends nothing when refreshCounts reports a sound alarm, and also sends nothing on Lollipop
	 * or later; otherwise it broadcasts alarmSet false.
	 */
	public final void broadcastAlarmState(Context context) {
		if (refreshCounts()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Intent i = new Intent("android.intent.action.ALARM_CHANGED");
		i.putExtra("alarmSet", false);
		context.sendBroadcast(i);
	}

	public static final long[] vibrationPattern = new long[] { 1800, 1100 };

	public static void sendAlarmChangedBroadcast(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Intent i = new Intent("android.intent.action.ALARM_CHANGED");
			i.putExtra("alarmSet", true);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Removes the first stored alarm that sameAs matches and refreshes the counts, but neither
	 * saves the file nor cancels its scheduled broadcast.
	 */
	public final Alarm removeAlarm(Alarm alarm) {
		synchronized (lock) {
			Alarm conflict = findConflict(alarm);
			if (conflict != null) {
				alarmList.remove(conflict);
				refreshCounts();
				return conflict;
			}
		}
		return null;
	}

	/**
	 * Returns the node that followed the removed one, which is null when it was the tail or when
	 * uid is not found; the file is saved only after a removal.
	 */
	public final Alarm removeById(Context context, String uid) {
		Alarm after;
		synchronized (lock) {
			Alarm target = getAlarmById(uid);
			if (target != null) {
				after = (Alarm) target.next;
				alarmList.remove(target);
				if (!saveFile(PathUtils.getNotesPath(),
						PathUtils.getNotesPath() + "alarm.nta", "alarm")) {
					Toast.makeText(context, R.string.prompt_save_err,
							Toast.LENGTH_LONG).show();
				}
			} else {
				after = null;
			}
		}
		return after;
	}
	// Members that the callers use under these names.
	public static void addAlarm(android.app.Activity p0, com.selrara.fiinote.alarm2.Alarm p1) { getInstance().updateAlarm(p0, p1); }
	/**
	 * Uses the shared instance, so initialize must have succeeded first.
	 */
	public static com.selrara.fiinote.alarm2.Alarm findDuplicate(com.selrara.fiinote.alarm2.Alarm p0) { return getInstance().findConflict(p0); }
	public static com.selrara.fiinote.alarm2.Alarm[] getAlarmsOnDate(int p0, int p1, int p2) { return getInstance().getAlarmsForDay(p0, p1, p2); }
	/**
	 * The context is unused and the sound flag that refreshCounts returns is discarded.
	 */
	public void refreshAlarms(android.content.Context p0) { refreshCounts(); }
	/**
	 * Only takes effect below Lollipop, where it broadcasts alarmSet true.
	 */
	public static void updateFlagNotification(android.content.Context p0) { sendAlarmChangedBroadcast(p0); }
}
