/*
 * Runs ScreenWakeLock's timer messages: message 1 with arg1 1 acquires the wake lock and any other
 * arg1 releases it, while other messages are ignored.
 */
package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class WakeLockHandler extends Handler {
	final ScreenWakeLock owner;
	WakeLockHandler(ScreenWakeLock owner) {
		this.owner = owner;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if(msg.arg1==1) {
				owner.acquireWakeLock();
			}
			else {
				owner.releaseWakeLock();
			}
			break;
		default:
			break;
		}
	}
}
