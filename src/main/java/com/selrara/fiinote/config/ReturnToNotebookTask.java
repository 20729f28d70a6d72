/*
 * Like the home return, but always opens HomeActivity with the NOTEBOOK extra, after refreshing a
 * Refreshable activity, and finishes with a left-to-right slide.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.gartabex.freenote.R;

final class ReturnToNotebookTask implements Runnable {
	final Activity activity;

	ReturnToNotebookTask(Activity activity) {
		this.activity=activity;
	}

	@Override
	public final void run() {
		if(activity instanceof Refreshable) {
			((Refreshable)activity).refresh2();
		}

		Intent intent=new Intent(activity, HomeActivity.class);
		intent.putExtra("NOTEBOOK", true);
		// Started before finish so the home screen replaces this one.
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
	}
}
