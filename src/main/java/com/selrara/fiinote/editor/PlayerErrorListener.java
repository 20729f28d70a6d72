/*
 * Stops the player on any media error. Returning true marks the error as handled, so no completion
 * callback follows.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayer player;
    
    PlayerErrorListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.player.stop();
        return true;
    }
}
