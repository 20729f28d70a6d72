package com.selrara.fiinote.editor;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
    final AudioPlayer editor;
    
    PlayButtonListener(AudioPlayer audioPlayer) {
        this.editor = audioPlayer;
    }
    
    @Override
    public final void onClick(View view) {
        // Playback state lives in the player, so one button serves both play and pause.
        this.editor.togglePlayPause();
    }
}
