/*
 * Reacts to audio focus changes for the player by giving focus up and stopping playback when focus
 * is lost for good.
 */
package com.selrara.fiinote.editor;

import android.media.AudioManager;

final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

	final AudioPlayer player;
	AudioFocusHandler(AudioPlayer player) {
		this.player = player;
	}
	
	public final void onAudioFocusChange(int focusChange) {
		// Without an audio manager there is no focus to give up.
		if (player.audioManager == null)
			return;
		// Only AUDIOFOCUS_LOSS is handled, so transient losses and gains leave playback as it is.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			player.audioManager.abandonAudioFocus(player.focusListener);
			// The toggle is reached only while playback runs.
			if (player.isPlaying)
				player.togglePlayPause();
		}
	}
}
