/*
 * Chains playback of marked audio: when a track finishes, the player is asked to move on from the
 * span that just played.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

import com.selrara.fiinote.text.MarkerSpan;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;
    final MarkerSpan track;
    
    CompletionListener(AudioPlayer audioPlayer, MarkerSpan markerSpan) {
        this.player = audioPlayer;
        this.track = markerSpan;
    }
    
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The finished span is passed along so the player can go on from it.
        AudioPlayer.playNextMarker(this.player, this.track);
    }
}
