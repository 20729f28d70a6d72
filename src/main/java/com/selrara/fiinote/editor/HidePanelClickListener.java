package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Hides the recording bar; the recording goes on.
 */
final class HidePanelClickListener implements View.OnClickListener {
	final VoiceRecorder owner;

	HidePanelClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.commandBar.hide(3);
		owner.activity.commandBar.hide(4);
	}
}
