package com.selrara.fiinote.dlg;

import android.view.View;

/**
 * Handles click on dialog button in LinkAccountDialog.
 */
final class DialogButtonClickListener implements View.OnClickListener {
	final LinkAccountDialog owner;

	DialogButtonClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Any click on the button goes straight to the owner's success path; no login state is
		// checked here.
		owner.onLoginSuccess();
	}
}
