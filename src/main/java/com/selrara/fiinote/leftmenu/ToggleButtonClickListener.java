/*
 * Flips the page-breaks toggle, saves its new state and, in the note editor, redraws the note view
 * so the change shows.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ToggleButtonClickListener implements View.OnClickListener {
	final SettingsPanel panel;
	final Activity context;

	ToggleButtonClickListener(SettingsPanel panel, Activity act) {
		this.panel = panel;
		this.context = act;
	}

	@Override
	public final void onClick(View view) {
		panel.pageBreaksToggle.setSelected(!panel.pageBreaksToggle.isSelected());
		// The saved value is read back from the toggle after the flip, so the two cannot disagree.
		AppSettings.setShowPageBreaks(panel.pageBreaksToggle.isSelected());
		if (context instanceof FiiNote) {
			((FiiNote) context).noteView.invalidate();
		}
	}
}
