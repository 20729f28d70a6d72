/*
 * Negative-button handler for the voice dialog; it does nothing, and AlertDialog's default
 * dismissal closes the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class VoiceCancelListener implements DialogInterface.OnClickListener {
	final VoiceDialog owner;
	VoiceCancelListener(VoiceDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
