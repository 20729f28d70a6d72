package com.selrara.fiinote.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs one widget update on the service's looper, then lets the service stop once its last start
 * is handled.
 */
final class UpdateHandler extends Handler {
	private final WidgetUpdateService service;

	UpdateHandler(WidgetUpdateService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.handleUpdate((Intent) msg.obj);
		service.stopSelf(msg.arg1);
	}
}
