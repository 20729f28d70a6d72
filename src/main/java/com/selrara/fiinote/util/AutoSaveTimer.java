/*
 * Schedules saves through a Handler and hands the saving itself, and a busy flag, to an Operation
 * controller. Message code 1 marks the pending save: cancel drops it, and scheduleSave replaces
 * it.
 */
package com.selrara.fiinote.util;

import android.content.Context;
import android.os.Handler;

import com.selrara.fiinote.config.AppSettings;

/**
 * 定时自动保存
 */
public final class AutoSaveTimer {

	private final Handler handler = new StepHandler(this);
	final Operation controller;

	public AutoSaveTimer(Operation controller) {
		this.controller = controller;
	}

	public final void cancel() {
		handler.removeMessages(1);
	}

	public final boolean save(boolean force) {
		return controller.tryWork(force);
	}

	public final boolean saveIfReady(boolean set, boolean force) {
		if (controller.isBusy())
			return controller.tryWorkWith(set, force);
		return false;
	}

	public final void scheduleSave() {
		// A period of 0 from AppSettings turns scheduling off. Otherwise the pending message is
		// removed first, so repeated calls replace it rather than add another. A new one is posted
		// after period milliseconds only when controller.tryWork(false) returns true.
		int period = AppSettings.getInstance((Context) null).autoSave;
		if (period == 0)
			return;
		handler.removeMessages(1);
		if (!controller.tryWork(false))
			return;
		handler.sendMessageDelayed(handler.obtainMessage(1), period);
	}

	public final void setActive(boolean b) {
		controller.setBusy(b);
	}

	public final void stop() {
		controller.doWork();
	}
	// Members that the callers use under these names.
	public void commit() { save(true); }
	public void hide() { cancel(); }
	public void hold() { setActive(true); }
	public void markChanged() { scheduleSave(); }
	public void markDirty() { scheduleSave(); }
	public void notifyChanged(boolean p0, boolean p1) { saveIfReady(p0, p1); }
	public void notifyChanged() { scheduleSave(); }
	public void refresh(boolean p0, boolean p1) { saveIfReady(p0, p1); }
	public void release() { setActive(false); }
	public void reset() { cancel(); }
}
