/*
 * Puts each title the web view reports into the viewer's menuTitle text view.
 */
package com.selrara.fiinote.editor;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Shows the page's title in the viewer's title bar.
 */
final class MhtWebChromeClient extends WebChromeClient {
	final MhtViewer viewer;

	MhtWebChromeClient(MhtViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		TextView titleView = (TextView) viewer.findViewById(R.id.menuTitle);
		// Skips the update when the layout has no such view or the page reports no title.
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
	}
}
