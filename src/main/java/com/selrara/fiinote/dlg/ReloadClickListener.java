/*
 * View click handler that asks its LinkAccountDialog to submit the sign-in again.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	final LinkAccountDialog owner;

	ReloadClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.submitLogin();
	}
}
