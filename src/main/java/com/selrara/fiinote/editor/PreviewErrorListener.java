/*
 * On a preview playback error, this shows an error toast, hides the preview and clears the saved
 * position.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

import com.gartabex.freenote.R;

final class PreviewErrorListener implements MediaPlayer.OnErrorListener {
    final PreviewManager manager;

    PreviewErrorListener(PreviewManager manager) {
        this.manager = manager;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.manager.host.showToast(this.manager.host.getString(R.string.prompt_restore_err), 0);
        this.manager.hideMedia();
        this.manager.playPosition = 0;
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
