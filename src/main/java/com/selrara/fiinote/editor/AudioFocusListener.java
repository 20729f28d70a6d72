/*
 * Releases the audio player when audio focus is lost for good. It gives focus back through the
 * player's own audio manager and listener, clears that listener, then stops and releases playback.
 */
package com.selrara.fiinote.editor;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioPlayer player;
    
    AudioFocusListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Without an audio manager the abandon call below cannot be made, so the event is dropped.
        if (this.player.audioManager == null) {
            return;
        }
        // Only AUDIOFOCUS_LOSS, a lasting loss, is handled; brief losses are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            this.player.audioManager.abandonAudioFocus(this.player.focusListener);
            AudioPlayer.clearFocusListener(this.player);
            AudioPlayer.stopAndRelease(this.player);
        }
    }
}
