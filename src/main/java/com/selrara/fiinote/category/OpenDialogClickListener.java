/*
 * Shows a new UnlinkDialog for the panel's activity each time the attached view is clicked.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dlg.UnlinkDialog;

final class OpenDialogClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	OpenDialogClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		new UnlinkDialog(owner.activity).show();
	}
}
