/*
 * Applies a choice from the screen-orientation spinner. It hides the keyboard and stores the
 * spinner index as the orientation setting. It changes the activity's requested orientation only
 * when that differs from the effective one.
 */
package com.selrara.fiinote.leftmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class OrientationSpinnerListener implements AdapterView.OnItemSelectedListener
{
final SettingsPanel3 panel;
final  Activity activity;
OrientationSpinnerListener(SettingsPanel3 v,Activity a)
{
	this.panel=v;
	this.activity=a;
}
@SuppressLint("NewApi")
public final void onItemSelected(AdapterView<?> adapterView, View view,
		int pos, long l) {
	CommonUtils.hideKeyboard(adapterView);
	AppSettings.setOrientation(pos);
	// The value requested is getEffectiveOrientation() minus 1; e.g. an effective value of 0
	// requests -1, Android's SCREEN_ORIENTATION_UNSPECIFIED. Equal values skip the call.
	if(AppSettings.getInstance((Context)null).getEffectiveOrientation()-1!=activity.getRequestedOrientation())
		activity.setRequestedOrientation(AppSettings.getInstance((Context)null).getEffectiveOrientation()-1);
}
public final void onNothingSelected(AdapterView<?> adapterView) {
}
}
