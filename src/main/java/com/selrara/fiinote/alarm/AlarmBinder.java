/*
 * Binder that lets bound clients reach the running AlarmService directly.
 */
package com.selrara.fiinote.alarm;

import android.os.Binder;

public final class AlarmBinder extends Binder {
	final AlarmService service;

	public AlarmBinder(AlarmService service) {
		super();
		this.service = service;
	}

}
