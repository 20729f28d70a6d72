/*
 * Links the seek bar, counted in whole seconds, to playback, and pauses the progress loop while
 * the thumb is dragged.
 */
package com.selrara.fiinote.editor;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayer player;
    
    SeekListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek here; progress changes made by the update loop are ignored.
        if (this.player.mediaPlayer != null && fromUser) {
            this.player.seekTo(progress);
            // The bar counts seconds, so progress 42 seeks the media player to 42000 ms.
            this.player.mediaPlayer.seekTo(progress * 1000);
            this.player.progress = progress;
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.player.interrupted = true;
        this.player.handler.removeMessages(1);
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.player.interrupted = false;
        // Message 1 restarts the progress loop that onStartTrackingTouch removed.
        this.player.handler.sendEmptyMessage(1);
    }
}
