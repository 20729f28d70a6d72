/*
 * Runs saveGesture when OK is pressed; saveGesture itself decides whether the dialog closes.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;

final class GestureEditSaveListener implements View.OnClickListener {
	
	final GestureEditDialog editor;
	
	GestureEditSaveListener(GestureEditDialog editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		editor.saveGesture();
	}
}
