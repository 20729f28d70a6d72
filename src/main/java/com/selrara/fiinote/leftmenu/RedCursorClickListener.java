/*
 * Toggles the red-cursor setting by flipping the panel's icon and saving the new state. In the
 * editor activity the app is then restarted through CommonUtils.restartApp, while other activities
 * only store the change.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class RedCursorClickListener implements View.OnClickListener {
	final SettingsPanel3 panel;
	final  Activity activity;
	
	RedCursorClickListener(SettingsPanel3 panel1, Activity activity1) {
		this.panel = panel1;
		this.activity = activity1;
	}

	@Override
	public final void onClick(View v) {
		panel.redCursorView.setSelected(!panel.redCursorView.isSelected());
		AppSettings.setRedCursor(panel.redCursorView.isSelected());
		if(activity instanceof FiiNote)
		{
			CommonUtils.restartApp(activity,false);
		}
	}
}
