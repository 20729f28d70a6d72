package com.selrara.fiinote.editor;

import android.view.View;

/**
 * The stop button of the recording bar: ends the recording and asks what to do with it.
 */
final class RefreshClickListener implements View.OnClickListener {
	final VoiceRecorder owner;

	RefreshClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.stopRecording();
		owner.syncWithService();
		owner.showInfoDialog();
	}
}
