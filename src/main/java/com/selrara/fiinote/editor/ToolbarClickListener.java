/*
 * Toolbar click handler that asks the checkbox span to select the anchor view's line. On success
 * it updates the write session's icon colours at once; otherwise it closes the command bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckboxSpan;

final class ToolbarClickListener implements View.OnClickListener {

	final FiiNote note; final CheckboxSpan menu; final View anchorView;

	ToolbarClickListener(FiiNote note, CheckboxSpan menu, View view) {
		
		this.note = note; this.menu = menu;
		this.anchorView = view;
	}

	public final void onClick(View view) {
		
		if (menu.selectLine(anchorView))
			note.editView.writeSession.updateIconColors();
		else {
			note.commandBar.close(0);
		}
	}
}
