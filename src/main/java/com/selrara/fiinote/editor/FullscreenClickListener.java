/*
 * Click handler for the fullscreen button. It calls PreviewManager.openExternal, which hides the
 * inline preview and opens the current media file outside the editor.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
    final FullscreenMediaController controller;
    final PreviewManager manager;

    FullscreenClickListener(FullscreenMediaController controller, PreviewManager manager) {
        this.controller = controller;
        this.manager = manager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.manager.openExternal();
    }
}
