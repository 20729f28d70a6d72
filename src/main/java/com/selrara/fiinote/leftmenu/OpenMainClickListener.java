/*
 * Click handler that opens the launch menu for the binder's activity with the settings panel's
 * default callback.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OpenMainClickListener implements View.OnClickListener {
	final MainMenuBinder binder;

	OpenMainClickListener(MainMenuBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onClick(View item) {
		LaunchPanel.showLaunchMenu(binder.activity, SettingsPanel.defaultCallback);
	}
}
