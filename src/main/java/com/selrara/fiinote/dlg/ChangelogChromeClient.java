/*
 * Writes page load progress into the changelog dialog's title and restores the new-version text
 * once loading completes.
 */
package com.selrara.fiinote.dlg;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gartabex.freenote.R;

final class ChangelogChromeClient extends WebChromeClient{
	final ChangelogDialog owner;
	ChangelogChromeClient(ChangelogDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onProgressChanged(WebView webView, int progress) {
		owner.title.setText(progress+"% ...");
		// At 100 the percentage just written is replaced by the new-version text.
		if(progress==100) owner.title.setText(R.string.prompte_new_version);
	}
}
