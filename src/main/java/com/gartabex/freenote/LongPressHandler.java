package com.gartabex.freenote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 2: the finger rested on the text, which starts a selection there. */
final class LongPressHandler extends Handler {
	private final ContentView view;

	LongPressHandler(ContentView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 2) return;
		view.app.setSelectionMode(true);
		view.enterSelMode(view.touchX, view.touchY);
	}
}
