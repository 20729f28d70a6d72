/*
 * Tracks the viewer's page addresses: pendingUrl while a link loads, and currentUrl once a page
 * finishes loading.
 */
package com.selrara.fiinote.editor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the viewer and remembers the page shown.
 */
final class MhtWebViewClient extends WebViewClient {
	final MhtViewer viewer;

	MhtWebViewClient(MhtViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		viewer.pendingUrl = url;
		// Returning false lets the web view load the link itself rather than hand it to another
		// app.
		return false;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		viewer.currentUrl = url;
		viewer.pendingUrl = null;
	}
}
