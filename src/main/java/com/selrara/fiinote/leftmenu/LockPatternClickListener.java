/*
 * Starts setting a lock pattern from the settings panel. It first closes the side menu of the host
 * activity, then asks the LockController from LinkStore to begin locking for the "##notes/" and
 * "##all" pair. SettingsPanel3 checks that same pair to mark the lock icon as selected.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.LockController;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.editor.FiiNote;

final class LockPatternClickListener implements View.OnClickListener {
final SettingsPanel3 panel;
final  Activity activity;
LockPatternClickListener(SettingsPanel3 v,Activity a)
{
	this.panel = v;
	this.activity = a;
}
@Override
public final void onClick(View view) {
	// Each activity type closes its side menu through a different field.
	if(activity instanceof FiiNote)
		((FiiNote)activity).scrollView.closeMenu(true);
	else if(activity instanceof BrowserActivity)
		((BrowserActivity)activity).scrollFrame.closeMenu(true);
	else if(activity instanceof CalendarActivity)
		((CalendarActivity)activity).pageView.closeMenu(true);
	LockController v=LinkStore.getView(activity);
	// When LinkStore returns no controller for this activity, the click only closes the menu.
	if(v!=null)v.beginLock("##notes/","##all");
}
}
