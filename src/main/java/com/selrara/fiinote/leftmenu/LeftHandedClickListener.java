/*
 * Toggles the left-handed setting. It flips the panel's icon, saves the new state and reshows the
 * usage menu in whichever known host activity is open. It then builds a fresh SettingsPanel3 over
 * the views found in the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class LeftHandedClickListener implements View.OnClickListener {
	final SettingsPanel3 panel;
	final  Activity activity;
	LeftHandedClickListener(SettingsPanel3 v,Activity a)
	{
		this.panel=v;
		this.activity=a;
	}
	public final void onClick(View v) {
		panel.leftHandedView.setSelected(!panel.leftHandedView.isSelected());
		AppSettings.setLeftHand(panel.leftHandedView.isSelected());
		// Each host activity keeps its side-menu view in a differently named field, so the type is
		// tested one by one. Any other activity type skips the reshow.
		if(activity instanceof FiiNote)
			((FiiNote)activity).scrollView.showMenu(R.layout.nest_menu_usage_layout,true,true,SettingsPanel2.settingsOpener,false);
		else if(activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_usage_layout,true,true,SettingsPanel2.settingsOpener,false);
		}else if(activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.showMenu(R.layout.nest_menu_usage_layout,true,true,SettingsPanel2.settingsOpener,false);
		}
		// A new panel finds the spinners and icons again by id and reattaches its listeners and
		// selection states to the menu that was just shown.
		new SettingsPanel3(activity);
	}
}
