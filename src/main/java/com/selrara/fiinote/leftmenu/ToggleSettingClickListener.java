/*
 * Flips the report-log toggle on the settings panel and saves the resulting selected state as the
 * report-log setting.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class ToggleSettingClickListener implements View.OnClickListener {
	final SettingsPanel panel;

	ToggleSettingClickListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View view) {
		panel.reportLogToggle.setSelected(!panel.reportLogToggle.isSelected());
		AppSettings.setReportLog(panel.reportLogToggle.isSelected());
	}
}
