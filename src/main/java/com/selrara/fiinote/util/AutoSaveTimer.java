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
	// @@MARKERS
	public static final class RU_commit {}
	public RU_commit commit() { return null; }
	public static final class RU_hide {}
	public RU_hide hide() { return null; }
	public static final class RU_hold {}
	public RU_hold hold() { return null; }
	public static final class RU_markChanged {}
	public static RU_markChanged markChanged() { return null; }
	public static final class RU_markDirty {}
	public RU_markDirty markDirty() { return null; }
	public static final class RU_notifyChanged {}
	public RU_notifyChanged notifyChanged() { return null; }
	public RU_notifyChanged notifyChanged(Object p0, Object p1) { return null; }
	public static final class RU_refresh {}
	public RU_refresh refresh(Object p0, Object p1) { return null; }
	public static final class RU_release {}
	public RU_release release() { return null; }
	public static final class RU_reset {}
	public RU_reset reset() { return null; }
	// @@END
}
