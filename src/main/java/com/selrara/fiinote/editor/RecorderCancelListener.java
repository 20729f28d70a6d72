package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * Cancelling the recording options leaves the recording running.
 */
final class RecorderCancelListener implements DialogInterface.OnCancelListener {
	final VoiceRecorder owner;

	RecorderCancelListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.seekBarShown = false;
	}
}
