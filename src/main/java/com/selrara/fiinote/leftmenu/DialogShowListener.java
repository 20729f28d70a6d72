/*
 * Runs LaunchSettingsPanel.setUpChoiceList on the panel that owns the tool listener once the app
 * chooser dialog is on screen; it is registered only on API 8 and later.
 */
package com.selrara.fiinote.leftmenu;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final ToolItemClickListener parent;
	DialogShowListener(ToolItemClickListener toolItemClickListener) {
		parent=toolItemClickListener;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onShow(DialogInterface dialog) {
		LaunchSettingsPanel.setUpChoiceList(parent.parent);
	}
}
