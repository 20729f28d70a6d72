package com.gartabex.freenote.store;

import java.util.Date;

/**
 * Reminder of a note: a time, and weekMask bit i for each weekday it repeats on, Monday first (0
 * for one date only).
 */
public class AlarmData {
	public Date time;
	public int weekMask;
	public String soundUri;
	public boolean vibrate;

	/**
	 * With t < 0, whether a time is set at all; else whether the reminder still rings after t, which
	 * repeating ones always do.
	 */
	public boolean isDue(long t) {
		if (time == null) return false;
		return t < 0 || weekMask != 0 || time.getTime() > t;
	}
}
