/*
 * Click handler for a left-menu entry that closes the host activity's slide menu, then either
 * opens the enterprise page through AttachmentHelper.openPath or asks BillingManager to refresh
 * the activity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.BillingManager;
import com.selrara.fiinote.editor.FiiNote;

final class EnterpriseLinkClickListener implements View.OnClickListener {
	final SettingsPanel2 panel;
	final Activity activity;
	final String url;
	final boolean useAltDomain;
	
	EnterpriseLinkClickListener(SettingsPanel2 panel, Activity activity, String url, boolean useAltDomain) {
		this.panel = panel;
		this.activity = activity;
		this.url = url;
		this.useAltDomain = useAltDomain;
	}

	@Override
	public final void onClick(View v) {
		// Only these three host activity types have a menu to close here; any other activity goes
		// straight to the action below.
		if(activity instanceof FiiNote) ((FiiNote)activity).scrollView.closeMenu(true);
		else if(activity instanceof BrowserActivity) ((BrowserActivity)activity).scrollFrame.closeMenu(true);
		else if(activity instanceof CalendarActivity) ((CalendarActivity)activity).pageView.closeMenu(true);
		
		if(url != null) {
			// A non-null url selects the enterprise page, and useAltDomain only chooses which of
			// the two hosts serves it.
			String server = useAltDomain ? "www.notes-cn.example" : "www.notes.example";
			AttachmentHelper.openPath((Context) activity, "https://"+server+"/index.jsp#/enterprise");
		} else {
			BillingManager.refreshActivity(activity, true);
		}
	}
	
}
