/*
 * Back button on the web preview toolbar. It goes back in the preview web view's history and
 * returns focus to the web view after the toolbar click.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class WebBackClickListener implements View.OnClickListener {
    final PreviewManager manager;

    WebBackClickListener(PreviewManager manager) {
        this.manager = manager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.manager.webView.goBack();
        this.manager.webView.requestFocus();
    }
}
