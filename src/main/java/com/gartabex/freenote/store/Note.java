/*
 * One note's metadata as the list keeps it. matchesCategory decides whether it shows in a category
 * view, packDate builds dateValue from a Calendar, and dayOfMonth unpacks it again for dateKey,
 * dateTag and the default title, which format it through BitmapLoader. prev, next and index are
 * set by NoteList.
 */
package com.gartabex.freenote.store;

import com.gartabex.freenote.util.BitmapLoader;

import java.util.Calendar;

/**
 * One note of the list. Its id is the time it was created, and dateValue packs its date as
 * ((year - 2000) * 10000 + month * 100 + day) * 10000 + hour * 100 + minute, with a 1-based month.
 */
public class Note {
	public long id, createTime, modifyTime, dateValue;
	public String title, bgName;
	public boolean bgTiled, bgInternal, onDesk, useDefaultGrid = true, showGrid, done;
	public int bgColor, kind, categoryId, index, picSize;
	public AlarmData alarm;
	public Note prev, next;

	/** Category codes as in Settings2.categoryLabels; locked notes (kind 3) show only under 3. */
	public boolean matchesCategory(int category) {
		// A locked note shows in no category but 3, so even All (1) leaves it out.
		if (kind == 3) return category == 3;
		switch (category) {
		case 0:
			return categoryId == 0;
		case 1:
			return true;
		case 2:
			return done;
		case 3:
			return false;
		case 4:
			return alarm != null && alarm.isDue(-1);
		case 5:
			return onDesk;
		default:
			return categoryId == category;
		}
	}

	public Calendar dayOfMonth() {
		Calendar c = Calendar.getInstance();
		// Example: 1203051407 gives d = 120305 and t = 1407, which is 5 March 2012 at 14:07; the
		// month goes back to 0-based for Calendar.
		long d = dateValue / 10000, t = dateValue % 10000;
		c.set((int) (d / 10000) + 2000, (int) (d / 100 % 100) - 1, (int) (d % 100), (int) (t / 100), (int) (t % 100), 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public String dateKey() {
		Calendar c = dayOfMonth();
		return BitmapLoader.dateKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	public String dateTag() {
		Calendar c = dayOfMonth();
		return BitmapLoader.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)) + " "
				+ BitmapLoader.formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	public String defaultTitle() {
		return dateTag();
	}

	public String numberPrefix() {
		return done ? "\u221a " : "";
	}

	public String displayText() {
		return title == null ? defaultTitle() : title;
	}

	/**
	 * Inverse of dayOfMonth; the long literals keep the ten-digit result from overflowing int.
	 */
	static long packDate(Calendar c) {
		return ((c.get(Calendar.YEAR) - 2000) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE)) * 10000L
				+ c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}
}
