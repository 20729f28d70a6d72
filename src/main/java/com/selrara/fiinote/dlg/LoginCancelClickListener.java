package com.selrara.fiinote.dlg;

import android.view.View;

final class LoginCancelClickListener implements View.OnClickListener {
	final LinkAccountDialog owner;

	LoginCancelClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// On first run the owner asks about working offline; otherwise it closes.
		owner.cancelLogin();
	}
}
