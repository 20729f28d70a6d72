package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * "Resume" in the recording options: closes the dialog and keeps recording.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final VoiceRecorder owner;

	DismissClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.seekBarShown = false;
		dialog.dismiss();
	}
}
