/*
 * Carries out one popped PendingLaunch for an activity, after pasting any clipboard URL. Modes 4
 * and 5 go to HomeActivity. A browser whose intent host is "n9" switches to page type 9. Otherwise
 * the stored intent starts, the current activity finishes and a slide animation is chosen.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.TemplateMarket;
import com.gartabex.freenote.R;

final class OpenIntentTask implements Runnable {
	final Activity activity;
	final PendingLaunch pending;

	OpenIntentTask(Activity activity, PendingLaunch pending) {
		this.activity=activity;
		this.pending=pending;
	}

	@Override
	public final void run() {
		UrlDialog.pasteClipboardUrl(activity);

		if(pending.mode==5 || pending.mode==4) {
			if(activity instanceof Refreshable) {
				((Refreshable)activity).refresh2();
			}

			Intent intent=new Intent(activity, HomeActivity.class);
			if(pending.mode==5) {
				intent.putExtra("NOTEBOOK", true);
			}

			activity.startActivity(intent);
			activity.finish();
			// Placed right after finish so this switch uses these animations.
			activity.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);

			return;
		}

		if(activity instanceof BrowserActivity) {
			// Reached only with an intent, since the navigation stack sends modes other than 4 and
			// 5 here only when one is set.
			Uri uri=pending.intent.getData();
			if(uri!=null) {
				String host=uri.getHost();
				if(host!=null && host.equals("n9")) {
					((BrowserActivity)activity).setPageType(9);
					return;
				}
			}
		}

		if(activity instanceof Refreshable) {
			((Refreshable)activity).refresh2();
		}

		activity.startActivity(pending.intent);
		activity.finish();

		// && binds tighter than ||, so any TemplateMarket slides right to left, and a browser only
		// does so in mode 1.
		if(activity instanceof BrowserActivity && pending.mode==1 || activity instanceof TemplateMarket)
			activity.overridePendingTransition(R.anim.right_to_left, R.anim.a_right_to_left);
		else if(activity instanceof FiiNote && pending.mode==2)
			activity.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
	}
}
