/*
 * Opens the paint menu with the filter that rebuilds the settings page with the edit tools already
 * unlocked.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class PaintClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	PaintClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	} 
	
	public final void onClick(View v) {
		LaunchPanel.showPaintMenu(binder.owner.hostActivity, SettingsPanel2.settingsOpenerExtended);
	}
}
