/*
 * On OK, passes the array of weekday ticks, as the multi-choice clicks left it, to the config
 * through setDateBoolean.
 */
package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** Takes the ticked weekdays. */
final class DateOkListener implements DialogInterface.OnClickListener {
	private final AlarmConfig config;
	private final boolean[] days;

	DateOkListener(AlarmConfig config, boolean[] days) {
		this.config = config;
		this.days = days;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		config.setDateBoolean(days);
	}
}
