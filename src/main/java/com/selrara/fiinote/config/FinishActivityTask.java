/*
 * Lets a Refreshable activity refresh, then finishes the activity with window animations off, sets
 * AppSettings.animationsDisabled and clears both LinkStore sentinels.
 */
package com.selrara.fiinote.config;

import android.app.Activity;

import com.selrara.fiinote.commonviews.Refreshable;

final class FinishActivityTask implements Runnable {
	final Activity activity;

	FinishActivityTask(Activity activity) {
		this.activity=activity;
	}

	@Override
	public final void run() {
		if(activity instanceof Refreshable) {
			((Refreshable)activity).refresh2();
		}

		activity.getWindow().setWindowAnimations(0);
		activity.finish();

		AppSettings.animationsDisabled=true;
		LinkStore.sentinelA=null;
		LinkStore.sentinelB=null;
	}
}
