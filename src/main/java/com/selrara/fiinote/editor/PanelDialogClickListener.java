/*
 * On click, hides the command bar, then shows the link-account dialog with argument 3 over the
 * note screen.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.dlg.LinkAccountDialog;

final class PanelDialogClickListener implements View.OnClickListener {

	final FiiNote note;

	PanelDialogClickListener(FiiNote note) {
		this.note = note;
	}

	public final void onClick(View view) {
		note.commandBar.hide();
		LinkAccountDialog.show(note, 3);
	}
}
