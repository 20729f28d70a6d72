/*
 * On click, applies the picked time, runs saveAlarm and shows any returned message through the
 * panel, calls setChanged, then closes the host activity's side menu.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class MenuCloseClickListener implements android.view.View.OnClickListener
{

	final AlarmPanel panel;
	final Activity activity;
	
	MenuCloseClickListener(AlarmPanel panel,Activity activity) {
		this.panel=panel;
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v)
	{
        AlarmPanel.applyPickedTime(panel);
        String msg = AlarmPanel.saveAlarm(panel);
        if(msg != null)
            AlarmPanel.showMessage(panel, msg);
        
		AlarmPanel.setChanged(panel);

		// Only FiiNote, CalendarActivity and BrowserActivity hosts are handled; with any other
		// activity no menu is closed.
		if (activity instanceof FiiNote) {
			FiiNote fiinote=(FiiNote)activity;
			fiinote.scrollView.close(true);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity)activity).pageView.closeMenu(true);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity)activity).scrollFrame.closeMenu(true);
		}
	}
}
