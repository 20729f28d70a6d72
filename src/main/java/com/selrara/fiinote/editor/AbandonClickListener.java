/*
 * Handles the info dialog's abandon button by asking for confirmation in a second dialog.
 * Confirming deletes the recording, while the cancel button or a back press reaches
 * AbandonCancelListener, which shows the info dialog again.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class AbandonClickListener implements DialogInterface.OnClickListener {
	final VoiceRecorder owner;
	AbandonClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface diag, int which) {
		// The info dialog is closing, so the stored reference is cleared and syncWithService will
		// not try to dismiss it later.
		owner.dialog = null;
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(owner.activity);
		builder.setPositiveButton(android.R.string.ok, new AbandonConfirmListener(this))
		.setNegativeButton(android.R.string.cancel, new CancelDialogListener2(this))
		.setCancelable(true)
		.setOnCancelListener(new AbandonCancelListener(this))
		.setTitle(R.string.abandon)
		.setMessage(R.string.ok_confirm)
		.show();
	}
}
