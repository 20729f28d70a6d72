/*
 * Shows the stylus settings dialog for the host activity, passing the owning SettingsPanel2 to it
 * as well.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dlg.StylusSettingsDialog;

final class StylusClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	StylusClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View v) {
		(new StylusSettingsDialog(binder.owner.hostActivity, binder.owner)).show();
	}
}
