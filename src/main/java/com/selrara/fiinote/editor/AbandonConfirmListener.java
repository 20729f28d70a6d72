/*
 * Discards the current recording after confirmation: it asks the bound service to delete the
 * audio, zeroes the counters shown in the command bar and hides both recorder bar slots.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class AbandonConfirmListener implements DialogInterface.OnClickListener {
	final AbandonClickListener owner;
	AbandonConfirmListener(AbandonClickListener owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface diag, int which) {
		// Deletion is skipped when no service is bound, and any failure is swallowed so the local
		// counters are still reset.
		if(owner.owner.service!=null) {
			try {
				owner.owner.service.deleteAudio();
			}
			catch (Exception e) {}
		}
		owner.owner.recordTime = 0;
		owner.owner.fileSize = 0;
		owner.owner.silentTime = 0;
		owner.owner.activity.commandBar.hide(3);
		owner.owner.activity.commandBar.hide(4);
		diag.dismiss();
	}
}
