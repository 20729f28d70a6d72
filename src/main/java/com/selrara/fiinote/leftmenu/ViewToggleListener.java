/*
 * Flips the panel's always-visible icon, stores it through AppSettings.setQlVisible and, when the
 * host is a FiiNote, redraws its editor so the change shows at once.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ViewToggleListener implements View.OnClickListener {
	final LaunchSettingsPanel
	parent;
	final Activity activity;
	ViewToggleListener(LaunchSettingsPanel launchSettingsPanel, Activity activity) {
		parent=launchSettingsPanel;
		this.activity=activity;
	}

	@Override
	public final void onClick(View v) {
		// The icon's selected state after the flip is the value that gets persisted.
		parent.alwaysVisibleIcon.setSelected(!parent.alwaysVisibleIcon.isSelected());
		AppSettings.setQlVisible(parent.alwaysVisibleIcon.isSelected());
		if(activity instanceof FiiNote) {
			((FiiNote) activity).editor.invalidate();
		}
	}
}
