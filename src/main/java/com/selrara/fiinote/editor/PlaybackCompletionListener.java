/*
 * When audio playback finishes, this resets the AudioPlayer's state and then notifies its note, in
 * that order.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer host;

    PlaybackCompletionListener(AudioPlayer host) {
        this.host = host;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.host.resetState();
        this.host.notifyNote();
    }
}
