/*
 * Help button of the data-source warning. It opens a second alert titled Help with the data-source
 * explanation text, using the parent's note screen as context.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.DialogUtils;
import com.gartabex.freenote.R;

final class HelpDialogListener implements DialogInterface.OnClickListener {
	final DataSourceChangedDialogListener parent;
	HelpDialogListener(DataSourceChangedDialogListener parent) {
		this.parent = parent;
	}
	public final void onClick(DialogInterface dialog, int id) {
		DialogUtils.showAlert(parent.note, R.string.help,
				parent.note.getString(R.string.help_datasource_changed));
	}
}
