package com.selrara.fiinote.editor;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayer editor;
    
    SeekListener(AudioPlayer audioPlayer) {
        this.editor = audioPlayer;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress changes made in code while playing must not feed back
        // into the player.
        if (this.editor.mediaPlayer != null && fromUser) {
            this.editor.seekTo(progress);
            // The bar counts whole seconds while MediaPlayer seeks in milliseconds, so 42 on the
            // bar seeks to 42000 ms.
            this.editor.mediaPlayer.seekTo(progress * 1000);
            this.editor.progress = progress;
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic updates while the thumb is held, so they do not move it under the
        // finger.
        this.editor.interrupted = true;
        this.editor.handler.removeMessages(1);
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.editor.interrupted = false;
        // Restarts the update loop at once when the drag ends.
        this.editor.handler.sendEmptyMessage(1);
    }
}
