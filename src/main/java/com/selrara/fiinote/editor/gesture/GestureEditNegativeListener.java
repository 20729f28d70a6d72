/*
 * Empty click handler given to the builder for the cancel button; bindButtons later replaces the
 * button's click listener.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class GestureEditNegativeListener implements DialogInterface.OnClickListener {
	
	final GestureEditDialog editor;
	
	GestureEditNegativeListener(GestureEditDialog editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
