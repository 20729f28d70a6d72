/*
 * Forwards taps on the play button to the player, which toggles between playing and paused.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
    final AudioPlayer player;
    
    PlayButtonListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final void onClick(View view) {
        this.player.togglePlayPause();
    }
}
