package com.gartabex.freenote.find;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Messages 3 and 4 move the calendar a month back or on. */
final class MessageHandler extends Handler {
	private final DateWidget widget;

	MessageHandler(DateWidget widget) {
		super(Looper.getMainLooper());
		this.widget = widget;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 3) DateWidget.showPreviousMonth(widget);
		else if (msg.what == 4) DateWidget.showNextMonth(widget);
	}
}
