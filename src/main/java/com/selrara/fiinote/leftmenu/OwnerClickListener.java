/*
 * Click handler that opens the skin menu for the binder's activity, passing the shared static
 * SettingsPanel2.settingsOpener.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OwnerClickListener implements View.OnClickListener {
	final GeneralItemBinder owner;

	OwnerClickListener(GeneralItemBinder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		LaunchPanel.showSkinMenu(owner.activity, SettingsPanel2.settingsOpener);
	}

}
