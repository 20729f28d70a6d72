/*
 * Connection used by AlarmController's binding. On connect it stores the binder and, if a stop was
 * requested before the binder arrived, runs stopAlarm now.
 */
package com.selrara.fiinote.alarm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class AlarmServiceConnection implements ServiceConnection {
	final AlarmController controller;

	AlarmServiceConnection(AlarmController controller) {
		this.controller = controller;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		controller.binder = (AlarmBinder) service;
		
		if (controller.stopPending) {
			Log.d("FreeNote", "bind & stop");
			controller.stopAlarm();
		}
	}

	/**
	 * Nothing is cleared here; the controller drops the binder itself in stopAlarm.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
