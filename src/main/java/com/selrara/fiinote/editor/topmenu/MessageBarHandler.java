/*
 * Runs the MessageBar timers. Any message other than MSG_HIDE starts fadeOut and posts MSG_HIDE
 * 900 ms later, inside the 1000 ms fade. MSG_HIDE hides the bar and clears its content. Nothing
 * runs once the host is finishing.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageBarHandler extends Handler {

	public static final int MSG_START_FADING = 2, MSG_HIDE = 1;

	final MessageBar owner;

	MessageBarHandler(MessageBar owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message message) {
		if (!owner.host.isFinishing()) {
			if (message.what == MSG_HIDE) {
				owner.bar.setVisibility(View.INVISIBLE);
				owner.content = null;
			} else {
				owner.bar.startAnimation(owner.fadeOut);
				owner.handler.sendEmptyMessageDelayed(MSG_HIDE, 900);
			}
		}
	}
}
