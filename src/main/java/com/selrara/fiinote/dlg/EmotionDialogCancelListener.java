/*
 * Cancel handler for the emotion search dialog with an empty body, so cancelling just closes the
 * dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class EmotionDialogCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	EmotionDialogCancelListener() {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		
	}
}
