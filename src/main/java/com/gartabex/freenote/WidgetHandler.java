package com.gartabex.freenote;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs one widget update on the service's worker thread, then lets the service stop. */
final class WidgetHandler extends Handler {
	private final WidgetUpdateService service;

	WidgetHandler(WidgetUpdateService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.pending = false;
		service.updateWidgets((Intent) msg.obj);
		service.stopSelf(msg.arg1);
	}
}
