/*
 * Calendar arithmetic on plain year, month and day integers: month lengths under the Gregorian
 * leap rule, a weekday counted from a fixed origin, the week of the year in which a month starts,
 * and the year/month pairs around a month. weekOfMonth builds on weekdayOf, and both build on
 * daysInMonth.
 */
package com.selrara.fiinote.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class CalendarUtil {

	public static int daysInMonth(int y, int m) {
		final int[] days = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
		boolean leap = (y % 400 == 0) || (y % 4 == 0 && y % 100 != 0);
		if (leap)
			days[1] = 29;
		else
			days[1] = 28;
		// m is 1-based, so 2 gives February; a month outside 1..12 throws
		// ArrayIndexOutOfBoundsException.
		return days[m - 1];
	}

	public static boolean isToday(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based, so m must be passed 0-based for this to match.
		return year == y && month == m && day == d;
	}

	// day of week, 0 being Sunday
	public static int weekdayOf(int y, int m, int d) {
		if (m > 0 && m <= 12) {
			// Turns d into the day of the year by adding the lengths of the months before m; a
			// month outside 1..12 leaves d as given.
			for (int i = 1; i < m; i++)
				d += daysInMonth(y, i);
		}
		// 365 is 1 mod 7, so whole years add y-1 plus one day per leap year. Example 2024-01-01:
		// 2023+505-20+5+1 = 2514, and 2514 % 7 = 1, Monday.
		return ((y - 1) + (y - 1) / 4 - (y - 1) / 100 + (y - 1) / 400 + d) % 7;
	}

	// week of the year that holds the first day of month m
	public static int weekOfMonth(int y, int m, int firstDayOfWeek) {
		int days = 1;
		if (m > 0 && m <= 12) {
			for (int i = 1; i < m; i++)
				days += daysInMonth(y, i);
		}
		// Offset of January 1 from the chosen first weekday, 0..6.
		int w = (weekdayOf(y, 1, 1) + 7 - firstDayOfWeek) % 7;
		// Example 2024, m=3, firstDayOfWeek 0: days = 1+31+29 = 61, w = 1, so (61+1-1)/7+1 = 9.
		return (days + w - 1) / 7 + 1;
	}

	public static HashMap<Integer, ArrayList<Integer>> getMonthNeighbors(int y, int m, int d) {
		// Key 0 holds the previous month, 1 the given date, 2 the next month; both neighbour lists
		// read [year, month, 1].
		final HashMap<Integer, ArrayList<Integer>> days = new HashMap<Integer, ArrayList<Integer>>();
		final ArrayList<Integer> before = new ArrayList<Integer>();
		final ArrayList<Integer> after = new ArrayList<Integer>();
		final ArrayList<Integer> now = new ArrayList<Integer>();

		final int sn = y;
		final int sy = m;
		final int sr = d;

		now.add(sn);
		now.add(sy);
		now.add(sr);
		// January and December wrap into the adjacent year.
		if (m == 1) {
			before.add(y - 1);
			before.add(12);
			after.add(y);
			after.add(m + 1);
		} else if (m == 12) {
			before.add(y);
			before.add(m - 1);

			after.add(y + 1);
			after.add(1);
		} else {
			before.add(y);
			before.add(m - 1);
			after.add(y);
			after.add(m + 1);
		}
		before.add(1);
		after.add(1);

		days.put(0, before);
		days.put(1, now);
		days.put(2, after);
		return days;

	}
}
