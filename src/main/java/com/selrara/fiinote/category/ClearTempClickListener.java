/*
 * On click, opens the link-account dialog for the panel's activity and passes 0 as its second
 * argument.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dlg.LinkAccountDialog;

final class ClearTempClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	ClearTempClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		LinkAccountDialog.show(owner.activity, 0);
	}
}
