/*
 * Click handler that opens the online changelog page through CommonUtils.openUrl.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class ChangelogClickListener implements View.OnClickListener {
	final MenuItemBinder binder;

	ChangelogClickListener(MenuItemBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onClick(View view) {
		// The address is built from the default host, and its query carries the version code and a
		// language-country tag; for language en and country US the tag reads en-US.
		CommonUtils.openUrl(
				binder.activity,
				"https://"
						+ AppSettings.defaultHost + "/changelog.jsp?v=" + AppSettings.versionCode + "&lang="
						+ AppSettings.language + "-" + AppSettings.country);
	}
}
