/*
 * Spinner listener that stores the sync network choice: position 0 turns Wi-Fi-only sync on, and
 * any other position turns it off.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;

final class SelectionChangeListener implements AdapterView.OnItemSelectedListener {
	final SettingsPanel2 panel;
	
	SelectionChangeListener(SettingsPanel2 panel) {
		this.panel = panel;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		AppSettings.setOnlyWifiSync(pos == 0);
	}
	
	/**
	 * When nothing is selected, the stored setting is left unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
