package com.selrara.fiinote.editor.stroke.input;

import android.content.Context;
import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.wxapi.EditorHost;

/**
 * Hover and wheel motion that lands on a panel background. It counts as use for the auto-lock
 * timer, the same way a stylus hovering over the page does: it renews the timer, and once the lock
 * time has passed it drops the unlocked state and the selection first.
 */
public final class GenericMotionHandler {

	private GenericMotionHandler() {
	}

	public static void dispatch(Context context, MotionEvent event) {
		AppSettings settings = AppSettings.get(context);
		if (settings.lockOnRelease || settings.lockMinutes <= 0)
			return;
		final long now = System.currentTimeMillis();
		if (now - AppSettings.lastAttemptTime >= settings.lockMinutes * 60 * 1000L) {
			AppSettings.saveLocked = false;
			if (context instanceof EditorHost)
				((EditorHost) context).clearSelection();
		}
		AppSettings.lastAttemptTime = now;
	}
}
