/*
 * Goes to HomeActivity and finishes the current activity with a left-to-right slide, after
 * refreshing the activity if it is Refreshable.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ReturnToHomeTask implements Runnable {
	final Activity activity;

	ReturnToHomeTask(Activity activity) {
		this.activity=activity;
	}

	@Override
	public final void run() {
		if(activity instanceof Refreshable) {
			((Refreshable)activity).refresh2();
		}

		Intent intent=new Intent(activity, HomeActivity.class);
		// Only a browser or an editor asks HomeActivity for the notebook view; any other activity
		// opens it without the extra.
		if(activity instanceof BrowserActivity || activity instanceof FiiNote) {
			intent.putExtra("NOTEBOOK", true);
		}

		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
	}
}
