package com.selrara.fiinote.editor;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioPlayer editor;
    
    AudioFocusListener(AudioPlayer audioPlayer) {
        this.editor = audioPlayer;
    }
    
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes can still arrive after the player has released its audio manager.
        if (this.editor.audioManager == null) {
            return;
        }
        // -1 is AUDIOFOCUS_LOSS, a lasting loss; brief losses are ignored.
        if (focusChange == -1) {
            // Focus is given up here because it will not come back by itself after a lasting loss.
            this.editor.audioManager.abandonAudioFocus(this.editor.focusListener);
            AudioPlayer.access$1500(this.editor);
            AudioPlayer.access$1600(this.editor);
        }
    }
}
