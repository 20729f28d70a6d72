/*
 * Ties the options dialog's seek bar to the silence threshold: each move converts the bar position
 * through VoiceSeekBar.toPosition into db and refreshes the info text, and the service receives
 * the value only when the drag ends.
 */
package com.selrara.fiinote.editor;

import android.os.RemoteException;
import android.widget.SeekBar;

final class RecordDbSeekListener implements SeekBar.OnSeekBarChangeListener {
	final VoiceRecorder owner;
	RecordDbSeekListener(VoiceRecorder owner) {
		this.owner = owner;
	}
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		owner.db = VoiceSeekBar.toPosition(progress);
		if(owner.infoText!=null)
			owner.infoText.setText(owner.silentInfo());
	}
	public final void onStartTrackingTouch(SeekBar bar) {
	}
	public final void onStopTrackingTouch(SeekBar bar) {
		// Without a bound service, or on a remote failure, the local db still changes but the
		// service keeps its old value.
		if(owner.service!=null) {
			try {
				owner.service.setDb(owner.db);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
