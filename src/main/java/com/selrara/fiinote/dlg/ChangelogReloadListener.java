/*
 * Reload button handler for the changelog dialog; it holds the WebView itself because
 * ChangelogDialog keeps it only as a local variable.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.webkit.WebView;

final class ChangelogReloadListener implements View.OnClickListener {
	final ChangelogDialog owner;
	final WebView webView;
	ChangelogReloadListener(ChangelogDialog owner,WebView webView){
		this.owner=owner;
		this.webView=webView;
	}
	@Override
	public final void onClick(View v) {
		webView.reload();
	}
}
