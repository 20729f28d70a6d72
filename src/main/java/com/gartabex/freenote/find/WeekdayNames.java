package com.gartabex.freenote.find;

import com.gartabex.freenote.util.BitmapLoader;

import java.util.Calendar;

/** Column labels of the calendar. */
final class WeekdayNames {
	/** Column i of a week starting on firstDay (Calendar.SUNDAY or Calendar.MONDAY). */
	static String label(int i, int firstDay) {
		int monday0 = firstDay == Calendar.SUNDAY ? (i + 6) % 7 : i % 7;
		return BitmapLoader.weekDayNames[monday0].toString();
	}
}
