/*
 * View click handler that submits the sign-in form of its LinkAccountDialog, as
 * ReloadClickListener does.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class ShowLoginClickListener implements View.OnClickListener {
	final LinkAccountDialog owner;

	ShowLoginClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.submitLogin();
	}
}
