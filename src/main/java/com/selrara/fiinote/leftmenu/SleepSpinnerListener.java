/*
 * Stores the sleep timeout chosen in the settings panel. In the editor activity it then asks the
 * sleep timer to reapply keep-screen-on at once.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class SleepSpinnerListener implements AdapterView.OnItemSelectedListener
{
final SettingsPanel3 panel;
final  Activity activity;
SleepSpinnerListener(SettingsPanel3 v,Activity a)
{
	this.panel = v;
	this.activity = a;
}
public final void onItemSelected(AdapterView<?> adapterView, View view,
		int pos, long l) {
	CommonUtils.hideKeyboard(adapterView);
	// Each step is five minutes: pos 3 gives 3*300*1000 = 900000 ms, and pos 0, the default entry,
	// stores 0.
	AppSettings.setPowerTime(pos*300*1000);
	if(activity instanceof FiiNote)
		((FiiNote)activity).sleepTimer.applyKeepScreenOn();
}
public final void onNothingSelected(AdapterView<?> adapterView) {
}
}
