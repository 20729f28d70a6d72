/*
 * Toggles palm rejection from its icon, persists the new state, and resets palmPrompted and
 * lastAttemptTime so that prompt state starts over.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class PalmToggleListener implements View.OnClickListener {
	final ToolbarSettingsPanel parent;
	final ImageView palm_icon;
	PalmToggleListener(ToolbarSettingsPanel toolbarSettingsPanel, ImageView palm_icon) {
		parent=toolbarSettingsPanel;
		this.palm_icon=palm_icon;
	}

	@Override
	public final void onClick(View v) {
		palm_icon.setSelected(!palm_icon.isSelected());
		AppSettings.setPalmRejected(palm_icon.isSelected());
		AppSettings.palmPrompted=false;
		AppSettings.lastAttemptTime=0;
		// Only turning it on also sets the rejected action to 2 and disables gestures; turning it
		// off leaves both unchanged.
		if(palm_icon.isSelected()) {
			AppSettings.setPalmRejectedAction(2);
			AppSettings.setUseGesture(false);
		}
		if(parent.hostActivity instanceof FiiNote) {
			((FiiNote) parent.hostActivity).editor.invalidate();
			((FiiNote) parent.hostActivity).zoomBar.invalidate();
		}
	}
}
