/*
 * Reload button on the web preview toolbar. It reloads the current page in the preview web view
 * and returns focus to it.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class WebReloadClickListener implements View.OnClickListener {
    final PreviewManager manager;

    WebReloadClickListener(PreviewManager manager) {
        this.manager = manager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.manager.webView.reload();
        this.manager.webView.requestFocus();
    }
}
