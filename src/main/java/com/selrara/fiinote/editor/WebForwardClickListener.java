/*
 * Forward button on the web preview toolbar. It goes forward in the preview web view's history and
 * returns focus to it.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class WebForwardClickListener implements View.OnClickListener {
    final PreviewManager manager;

    WebForwardClickListener(PreviewManager manager) {
        this.manager = manager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.manager.webView.goForward();
        this.manager.webView.requestFocus();
    }
}
