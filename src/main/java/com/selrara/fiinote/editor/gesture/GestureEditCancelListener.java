/*
 * Closes the edit dialog without saving; bindButtons attaches it to the cancel button.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;

final class GestureEditCancelListener implements View.OnClickListener {

	final GestureEditDialog editor;
	
	GestureEditCancelListener(GestureEditDialog editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		editor.dialog.dismiss();
	}
}
