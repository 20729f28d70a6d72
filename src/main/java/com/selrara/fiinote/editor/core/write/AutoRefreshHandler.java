/*
 * Ignores the message contents: once the owner's state is 0 and its activity is still running, it
 * resets the area if an empty gesture applies, and otherwise refreshes and redraws unless the area
 * is at start, fixed or showing the toolbar.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

final class AutoRefreshHandler extends Handler {
	final WriteArea owner;

	AutoRefreshHandler(WriteArea area) {
		owner = area;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (owner.state.state != 0 || owner.activity.isFinishing())
			return;
		if (owner.activity.gestureHandler.applyGesture(null, 0, null)) {
			owner.reset();
		} else if (!owner.atStart && !owner.fixedPosition && !owner.toolbarVisible) {
			owner.refreshBuffer();
			owner.invalidate();
		}
	}
}
