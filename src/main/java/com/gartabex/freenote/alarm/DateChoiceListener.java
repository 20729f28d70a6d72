/*
 * Writes each tick straight into the given array at the weekday's list position, so the array is
 * changed in place on every click.
 */
package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** Ticks a weekday of a repeating reminder. */
final class DateChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] days;

	DateChoiceListener(AlarmConfig config, boolean[] days) {
		this.days = days;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		days[which] = isChecked;
	}
}
