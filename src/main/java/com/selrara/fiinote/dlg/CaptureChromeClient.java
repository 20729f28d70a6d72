/*
 * Keeps the capture dialog's title in step with page loading: below 100 it shows a percentage, and
 * at 100 the received page title or, if none yet, the insert string.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gartabex.freenote.R;

final class CaptureChromeClient extends WebChromeClient{
	final Context context;
	final CaptureDialog owner;
	CaptureChromeClient(CaptureDialog owner,Context context){
		this.owner=owner;
		this.context=context;
	}
	@Override
	public final void onProgressChanged(WebView webView, int progress) {
		if(progress==100) owner.title.setText(owner.pageTitle==null ? context.getString(R.string.insert):owner.pageTitle);
		else owner.title.setText(progress+"% ...");
	}
	@Override
	public final void onReceivedTitle(WebView webview,String title){
		// Saved for the 100% update and for CaptureSaveCallback, which passes it on as the page
		// title.
		owner.pageTitle=title;
	}
}
