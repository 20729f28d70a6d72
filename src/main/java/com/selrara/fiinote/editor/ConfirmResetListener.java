package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * "Stop" in the recording options: ends the recording and asks what to do with it.
 */
final class ConfirmResetListener implements DialogInterface.OnClickListener {
	final VoiceRecorder owner;

	ConfirmResetListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.seekBarShown = false;
		dialog.dismiss();
		owner.stopRecording();
		owner.syncWithService();
		owner.showInfoDialog();
	}
}
