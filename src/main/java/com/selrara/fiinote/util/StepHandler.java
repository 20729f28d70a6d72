/*
 * Each message drives one step of the timer's controller: while it is busy, it does work and calls
 * tryWorkWith(false, true); otherwise it asks the timer to schedule a save. The message content is
 * ignored.
 */
package com.selrara.fiinote.util;

import android.os.Handler;
import android.os.Message;

final class StepHandler extends Handler {
	StepHandler(AutoSaveTimer h) {
		this.history = h;
	}

	final AutoSaveTimer history;

	@Override
	public final void handleMessage(Message msg) {
		if (history.controller.isBusy()) {
			history.controller.doWork();
			history.controller.tryWorkWith(false, true);
		} else
			history.scheduleSave();
	}
}
