/*
 * Media error handler that shows the restore error prompt, then stops the player.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

import com.gartabex.freenote.R;

final class RestoreErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayer player;
    
    RestoreErrorListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.player.host.showMessage(this.player.host.getString(R.string.prompt_restore_err), 0);
        this.player.stop();
        // Returning true marks the error as handled, so no completion callback follows.
        return true;
    }
}
