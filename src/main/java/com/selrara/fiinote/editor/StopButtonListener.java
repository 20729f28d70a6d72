/*
 * Sends taps on the stop button to the player's next() method rather than to stop().
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class StopButtonListener implements View.OnClickListener {
    final AudioPlayer player;
    
    StopButtonListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final void onClick(View view) {
        this.player.next();
    }
}
