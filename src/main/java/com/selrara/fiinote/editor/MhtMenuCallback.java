/*
 * Maps the viewer's popup menu positions to actions on the current page address or on its web
 * view.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.dlg.CaptureDialog;

/**
 * The viewer's menu: share, import, crop and copy the address; the icon row (items 11 to 13) goes
 * back, forward and reloads.
 */
final class MhtMenuCallback implements ListPopupCallback {
	final MhtViewer viewer;

	MhtMenuCallback(MhtViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onDismissed() {
	}

	@Override
	public final boolean onItemClicked(int pos) {
		// Items 1 to 4 use the address of the last finished page and do nothing while it is null,
		// for example before the first load completes.
		String url = viewer.currentUrl;
		switch (pos) {
		case 1:
			if (url != null) {
				AttachmentHelper.shareText(viewer, url);
			}
			break;
		case 2:
			if (url != null) {
				new CaptureDialog(viewer, url).open();
			}
			break;
		case 3:
			if (url != null) {
				new CaptureDialog(viewer, url, -1, null, true).open();
			}
			break;
		case 4:
			if (url != null) {
				ClipboardHelper.copyText(viewer, url);
			}
			break;
		case 11:
			// Back and forward are checked first, so they do nothing at either end of the history.
			if (viewer.webView.canGoBack()) {
				viewer.webView.goBack();
			}
			break;
		case 12:
			if (viewer.webView.canGoForward()) {
				viewer.webView.goForward();
			}
			break;
		case 13:
			viewer.webView.reload();
			break;
		// Any other position is ignored but is still reported as handled.
		default:
			break;
		}
		return true;
	}
}
