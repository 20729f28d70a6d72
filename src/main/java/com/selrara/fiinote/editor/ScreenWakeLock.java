/*
 * Keeps the screen awake during activity, based on the powerTime setting. When powerTime equals
 * 1500000 the window's keep-screen-on flag is used and no wake lock is held. A positive value
 * holds a bright-screen wake lock that a delayed message 1 releases after powerTime ms, and zero
 * or less uses neither. Touch and restart calls go through resetTimer, and pause releases the
 * lock.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import com.selrara.fiinote.config.AppSettings;

public final class ScreenWakeLock {
	private PowerManager.WakeLock wakeLock;
	private final Handler timeoutHandler;
	private final Context context;
	private PowerManager powerManager;
	public ScreenWakeLock(Context ctx) {
		this.timeoutHandler = new WakeLockHandler(this);
		this.context = ctx;
	}
	public final void applyKeepScreenOn() {
		// Releasing first clears any held lock and pending message before the mode can change.
		releaseWakeLock();
		if(AppSettings.getInstance(null).powerTime==1500000) {
			if(context instanceof Activity)
				((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			powerManager = null;
		}
		else {
			if(context instanceof Activity)
				((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if(AppSettings.getInstance(null).powerTime>0) {
				powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		        acquireWakeLock();
			}
			else
				powerManager = null;
		}
	}
	public final void resetTimer() {
		if(powerManager!=null) {
			timeoutHandler.removeMessages(1);
        	// Replacing pending message 1 drops the scheduled release; a second later arg1 1 calls
        	// acquireWakeLock, which schedules a fresh release. With powerTime 60000, a touch at t
        	// releases at t+61 s.
        	timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, 1, 0), 1000);
		}
	}
	public final void acquireWakeLock() {
        if(powerManager!=null) {
        	if(wakeLock==null) {
	        	wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FiiNote:POWER");
	            // Not reference counted, so a single release frees the lock.
	            wakeLock.setReferenceCounted(false);
	            wakeLock.acquire();
        	}
        	timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, 0, 0),AppSettings.getInstance(null).powerTime);
        }
	}
	public final void releaseWakeLock() {
        if(powerManager!=null) {
        	timeoutHandler.removeMessages(1);
            if(wakeLock!=null) {
	            wakeLock.release();
	            wakeLock = null;
            }
        }
	}

	public final void init() {
		applyKeepScreenOn();
	}

	public final void resume() {
		applyKeepScreenOn();
	}

	public final void pause() {
		releaseWakeLock();
	}

	public final void restart() {
		resetTimer();
	}

	public final void onTouchStart() {
		resetTimer();
	}

	public final void onTouchEnd() {
		resetTimer();
	}
}
