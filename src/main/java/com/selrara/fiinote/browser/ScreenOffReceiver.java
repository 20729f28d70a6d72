package com.selrara.fiinote.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.config.LinkStore;

/**
 * Locks the listed notebook again when the screen goes off, so that it asks for its pattern when
 * the user comes back; notebooks without a lock are left as they are.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	final BrowserActivity activity;

	ScreenOffReceiver(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// what was unlocked since is locked again
		LinkStore.sentinelA = LinkStore.sentinelB = null;
		if (activity.pageType == -1 && !activity.sliderHelper.isVisible())
			LinkStore.openLink(activity, activity.notebookPath);
	}
}
