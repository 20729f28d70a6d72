/*
 * Handles a choice in the auto-save spinner that SettingsPanel3 builds: it hides the soft
 * keyboard, then stores the interval at the same index of SettingsPanel3.SLEEP_VALUES.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class AutoSaveSpinnerListener implements AdapterView.OnItemSelectedListener
{
final SettingsPanel3 panel;
AutoSaveSpinnerListener(SettingsPanel3 v)
{
	this.panel = v;
}
public final void onItemSelected(AdapterView<?> adapterView, View view,
		int pos, long l) {
	CommonUtils.hideKeyboard(adapterView);
	// The spinner position is used directly as an index, so the spinner labels must stay in the
	// same order as SLEEP_VALUES.
	AppSettings.setAutoSave(SettingsPanel3.SLEEP_VALUES[pos]);
}
public final void onNothingSelected(AdapterView<?> adapterView) {
}
}
