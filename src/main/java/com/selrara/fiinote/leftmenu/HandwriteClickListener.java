/*
 * Opens the handwriting menu, handing over the filter that rebuilds the settings page with the
 * edit tools already unlocked.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class HandwriteClickListener implements View.OnClickListener { 
	final EditMenuItemBinder binder;
	HandwriteClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View v) {
		LaunchPanel.showWriteMenu(binder.owner.hostActivity, SettingsPanel2.settingsOpenerExtended);
	}
}
