/*
 * Main-thread handler that takes loaded-page messages, drops any that belong to an older request
 * or arrive after the editor is finishing, and passes the page to the editor at once or after a
 * short delay.
 */
package com.selrara.fiinote.dispatch;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
    final PageLoader owner;

    ResultHandler(PageLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(owner.editor.isFinishing())
            return;
        // Only what 0 and 1 are handled; what == 1 is passed to the editor as a boolean.
        if(msg.what != 0 && msg.what != 1)
            return;
        MessagePayload res = (MessagePayload)msg.obj;
        if(ImageCache.getInstance().getSequence() != res.hour)
            return;
		// arg1 is compared as elapsed time. When not synchronous and over 80, the page is
		// delivered now. Otherwise it is posted after 250 ms if synchronous, or after 100 - arg1
		// ms; for arg1 = 30 that is 70 ms. The delayed runnable repeats the stale check.
		if(!owner.synchronous && msg.arg1 > 80)
            owner.editor.onPageLoaded(res.note, msg.what == 1, res.minute, res.label, res.priority, res.enabled);
        else {
			int delay = msg.arg1;
			owner.editor.handler.postDelayed(new DeliverRunnable(this, res, msg.what), owner.synchronous ? 250 : (100 - delay));
        }
	}
}
