/*
 * When a preview video finishes, this hides the preview and then zeroes playPosition. Doing this
 * after hideMedia overrides any position it saved, so a later resume starts at the beginning.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

final class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    final PreviewManager manager;

    PreviewCompletionListener(PreviewManager manager) {
        this.manager = manager;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.manager.hideMedia();
        this.manager.playPosition = 0;
    }
}
