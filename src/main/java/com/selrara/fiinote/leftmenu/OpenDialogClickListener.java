/*
 * Click handler that closes the host activity's slide menu and then shows a new UnlinkDialog built
 * for that activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dlg.UnlinkDialog;
import com.selrara.fiinote.editor.FiiNote;

final class OpenDialogClickListener implements View.OnClickListener {
	final SettingsPanel2 panel;
	final Activity activity;

	OpenDialogClickListener(SettingsPanel2 panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The menu is closed before the dialog appears; an activity of any other type has no menu
		// closed but still gets the dialog.
		if(activity instanceof FiiNote) ((FiiNote)activity).scrollView.closeMenu(true);
		else if(activity instanceof BrowserActivity) ((BrowserActivity)activity).scrollFrame.closeMenu(true);
		else if(activity instanceof CalendarActivity) ((CalendarActivity)activity).pageView.closeMenu(true);
		
		UnlinkDialog unlinkDialog = new UnlinkDialog(activity);
		unlinkDialog.show();
	}
}
