/*
 * Releases CallAlarm's shared wake lock about 30 seconds after it was taken, but only while this
 * thread is still the current releaser. An interrupted, superseded thread wakes early and leaves
 * the lock held.
 */
package com.selrara.fiinote.alarm;

import android.util.Log;

final class WakeLockReleaser extends Thread {
	final CallAlarm alarm;

	WakeLockReleaser(CallAlarm alarm) {
		super();
		this.alarm = alarm;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(30000);
		} catch (Throwable th) {
		}
		synchronized (CallAlarm.lock) {
			if (CallAlarm.wakeLockThread == this) {
				if (CallAlarm.wakeLock != null) {
					Log.d("FreeNote", "wake lock is released");
					CallAlarm.wakeLock.release();
					CallAlarm.wakeLock = null;
				}
			}
		}
	}
}
