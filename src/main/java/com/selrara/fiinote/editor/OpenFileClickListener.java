/*
 * Plays the recording: with the recorder service bound, it hides the command bar and opens the
 * service's file path in the audio player.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * The play button of the recording dialog: plays what was recorded.
 */
final class OpenFileClickListener implements View.OnClickListener {
	final VoiceRecorder owner;

	OpenFileClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (owner.service != null) {
			try {
				String path = owner.service.getPath();
				// Without a path the click does nothing, and a service error is only logged.
				if (path != null) {
					owner.activity.commandBar.hide(4);
					owner.activity.audioPlayer.open(path, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
