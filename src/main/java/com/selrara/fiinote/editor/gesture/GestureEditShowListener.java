/*
 * Rebinds the dialog's buttons once it is shown, so an invalid entry on OK leaves the dialog open.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class GestureEditShowListener implements DialogInterface.OnShowListener {
	final GestureEditDialog editor;
	
	
	GestureEditShowListener(GestureEditDialog editor) {
		this.editor = editor;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		editor.bindButtons();
	}
}
