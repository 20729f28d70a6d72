package com.selrara.fiinote.editor;

import android.view.View;

/**
 * The options button of the recording bar, shown while recording.
 */
final class PlayClickListener implements View.OnClickListener {
	final VoiceRecorder owner;

	PlayClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.showOptionsDialog();
	}
}
