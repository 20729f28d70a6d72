/*
 * Click handler that opens the skin menu for its activity, passing the settings panel's shared
 * default callback.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

final class ActivityOpenListener implements View.OnClickListener {
	final SettingsPanel panel;
	final Activity activity;

	ActivityOpenListener(SettingsPanel panel, Activity act) {
		this.panel = panel;
		this.activity = act;
	}

	@Override
	public final void onClick(View view) {
		LaunchPanel.showSkinMenu(activity, SettingsPanel.defaultCallback);
	}
}
