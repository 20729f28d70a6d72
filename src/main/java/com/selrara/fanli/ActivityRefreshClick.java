/*
 * Closes whichever popup or menu the hosting activity is showing, choosing the call from the
 * activity's concrete type.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ActivityRefreshClick implements View.OnClickListener {
	final FilterPanel owner;

	final Activity activity;

	ActivityRefreshClick(FilterPanel panel, final Activity activity) {
		owner = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only the first matching type is handled, and an activity of any other type makes the
		// click do nothing.
		if (activity instanceof FiiNote)
			((FiiNote) activity).scrollView.closePopup(true);
		else if (activity instanceof BrowserActivity)
			((BrowserActivity) activity).scrollFrame.closeMenu(true);
		else if (activity instanceof CalendarActivity)
			((CalendarActivity) activity).pageView.closeMenu(true);
	}
}
