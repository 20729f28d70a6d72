package com.selrara.fiinote.editor;

import android.media.AudioManager;

final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

	final AudioPlayer editor;
	AudioFocusHandler(AudioPlayer editor) {
		this.editor = editor;
	}
	
	/**
	 * Only a permanent focus loss pauses playback; transient losses are ignored here.
	 */
	public final void onAudioFocusChange(int focusChange) {
		if (editor.audioManager == null)
			return;
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			// Focus is abandoned before pausing so this listener gets no further callbacks for
			// this session.
			editor.audioManager.abandonAudioFocus(editor.focusListener);
			if (editor.isPlaying)
				editor.togglePlayPause();
		}
	}
}
