package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Handles click on "Forgot Password" link in the LinkAccountDialog.
 * Opens the forgot-password page.
 */
final class ForgotPasswordClickListener implements View.OnClickListener {
	final LinkAccountDialog owner;

	ForgotPasswordClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View widget) {
		// Builds the URL from AppSettings.defaultHost at click time, so a changed host is picked
		// up without recreating the listener.
		CommonUtils.openUrl(owner.activity, "https://" + AppSettings.defaultHost + "/index.jsp#/forgot");
	}
}
