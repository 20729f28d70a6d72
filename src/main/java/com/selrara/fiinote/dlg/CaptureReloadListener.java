/*
 * Reload button handler for the capture dialog, which reloads the current page in its web view.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class CaptureReloadListener implements View.OnClickListener {
	final CaptureDialog owner;
	CaptureReloadListener(CaptureDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		owner.webView.reload();
	}
}
