/*
 * Reacts to the click-to-edit spinner. It hides the keyboard and stores whether the first entry
 * was picked. It then realigns the spinner with the stored flag and, in the editor activity,
 * invalidates the editor so the new mode is drawn at once.
 */
package com.selrara.fiinote.leftmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class ClickToEditSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SettingsPanel3 panel;
	final  Activity activity;
	ClickToEditSpinnerListener(SettingsPanel3 panel1, Activity activity1) {
		this.panel = panel1;
		this.activity = activity1;
	}
	@SuppressLint("NewApi")
	public final void onItemSelected(AdapterView<?> adapterView, View view,
			int pos, long l) {
		CommonUtils.hideKeyboard(adapterView);
		// Position 0 (or any lower value) stores click-to-edit, and every other position stores
		// the hold-to-edit option, so e.g. pos 1 stores false.
		AppSettings.setClickToEdit(pos<=0);
		// Resets the spinner from the saved flag: true selects 0 and false selects 1.
		panel.refreshClickToEditSelection();
		if(activity instanceof FiiNote)
		{
			boolean b=AppSettings.getInstance((Context)null).clickToEdit;
			((FiiNote)activity).editor.invalidate();
		}
		
	}
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}
	}
