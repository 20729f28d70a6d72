package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

import com.selrara.fiinote.text.MarkerSpan;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer editor;
    /**
     * The marker span the finished playback belonged to, handed back on completion.
     */
    final MarkerSpan track;
    
    CompletionListener(AudioPlayer audioPlayer, MarkerSpan markerSpan) {
        this.editor = audioPlayer;
        this.track = markerSpan;
    }
    
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer.access$500(this.editor, this.track);
    }
}
