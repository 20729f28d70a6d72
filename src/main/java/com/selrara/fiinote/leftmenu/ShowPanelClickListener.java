/*
 * Closes the side menu that holds the alarm panel, using the scrolling container of the host
 * activity showing it: the note editor, the calendar or the browser.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ShowPanelClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	ShowPanelClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Marked as handled, the panel closes without saving and without the unsaved-change check.
		AlarmPanel.setChanged(this.panel);
		// Any other activity type gets no close call, only the changed mark.
		if (this.activity instanceof FiiNote) {
			FiiNote listActivity = (FiiNote) this.activity;
			listActivity.scrollView.closeMenu(true);
		} else if (this.activity instanceof CalendarActivity) {
			CalendarActivity calendarActivity = (CalendarActivity) this.activity;
			calendarActivity.pageView.closeMenu(true);
		} else if (this.activity instanceof BrowserActivity) {
			BrowserActivity browserActivity = (BrowserActivity) this.activity;
			browserActivity.scrollFrame.closeMenu(true);
		}
	}
}
