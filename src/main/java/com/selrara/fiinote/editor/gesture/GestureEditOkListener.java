/*
 * Empty click handler for OK at build time; saving happens in GestureEditSaveListener once the
 * buttons are rebound.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class GestureEditOkListener implements DialogInterface.OnClickListener {

	final GestureEditDialog editor;
	
	GestureEditOkListener(GestureEditDialog editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
