/*
 * Click handler that closes the host activity's slide menu and then shows the link-account dialog,
 * passing 0 as its second argument.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.editor.FiiNote;

final class SwitchPanelClickListener implements View.OnClickListener {
	final SettingsPanel2 panel;
	final Activity activity;
	
	SwitchPanelClickListener(SettingsPanel2 panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Which menu is closed depends on the activity type; any other activity closes nothing but
		// still shows the dialog.
		if(activity instanceof FiiNote) ((FiiNote)activity).scrollView.closeMenu(true);
		else if(activity instanceof BrowserActivity) ((BrowserActivity)activity).scrollFrame.closeMenu(true);
		else if(activity instanceof CalendarActivity) ((CalendarActivity)activity).pageView.closeMenu(true);
		
		LinkAccountDialog.show(activity, 0);
	}

}
