/*
 * Opens the all-notes page "##notes/##all". From HomeActivity it calls
 * UrlDialog.pasteClipboardUrl, resets navigation, opens the page quietly in settings and replaces
 * itself with BrowserActivity. Elsewhere it tries LinkStore.openLink first. Only when that returns
 * false does it switch the panel's category, passing 120 as the last argument.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.UrlDialog;
import com.gartabex.freenote.R;

final class NotesAllClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	NotesAllClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		if (owner.activity instanceof HomeActivity) {
			UrlDialog.pasteClipboardUrl(owner.activity);
			NavigationHelper.reset();
			NavigationHelper.push(null, 4, 2);
			AppSettings.openPageQuiet("##notes/##all");

			Intent intent = new Intent(owner.activity, BrowserActivity.class);
			owner.activity.startActivity(intent);
			owner.activity.finish();
			owner.activity.overridePendingTransition(R.anim.right_to_left,
					R.anim.a_right_to_left);
		} else {
			if (!LinkStore.openLink(owner.activity, "##notes/##all"))
				owner.setCategory("##notes/##all", false, true, 120);
		}
	}
}
