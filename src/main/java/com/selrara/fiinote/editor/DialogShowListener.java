/*
 * Styles the recording dialog's buttons when it appears, by passing the shown dialog to
 * DialogUtils.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selrara.fiinote.dlg.DialogUtils;

/**
 * Styles the recording dialog's buttons once it is shown.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
	final VoiceRecorder owner;

	DialogShowListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		// The cast holds only when this listener is set on an AlertDialog; any other
		// DialogInterface throws ClassCastException here.
		DialogUtils.styleDialogButtons((AlertDialog) dialog);
	}
}
