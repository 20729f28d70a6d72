/*
 * Each tap advances the recording gain to the next entry of volumeSteps. The new gain goes to the
 * recorder service when it is bound, and the button is relabelled.
 */
package com.selrara.fiinote.editor;

import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

/**
 * Steps the recording gain through VoiceRecorder.volumeSteps, wrapping at the end.
 */
final class VolumeMenuClickListener implements View.OnClickListener {
	final VoiceRecorder owner;
	final Button button;

	VolumeMenuClickListener(VoiceRecorder owner, Button button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		// If the current volume is not in the table, next stays 0 and the first step is chosen;
		// with 4 steps, index 3 wraps to 0.
		int next = 0;
		for (int i = 0; i < VoiceRecorder.volumeSteps.length; i++) {
			if (VoiceRecorder.volumeSteps[i] == owner.volume) {
				next = (i + 1) % VoiceRecorder.volumeSteps.length;
				break;
			}
		}
		owner.volume = VoiceRecorder.volumeSteps[next];
		if (owner.service != null) {
			try {
				// A service failure is only logged; the local volume and the label still change.
				owner.service.setVolume(owner.volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		button.setText(owner.volumeLabel());
	}
}
