/*
 * Lets the user pick a note page to link to the alarm. It first stores the edited alarm, then
 * starts the browser screen for a result. Only the note editor and the calendar screen are
 * handled; from any other activity the click does nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.editor.FiiNote;

final class PickPageClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	PickPageClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (!(this.activity instanceof FiiNote
				|| this.activity instanceof CalendarActivity)) {
			return;
		}
		if (this.activity instanceof FiiNote) {
			// Commits the picked time and marks the panel changed. An alarm that was already saved
			// is saved again with the edits.
			AlarmPanel.applyPickedTime(this.panel);
			AlarmPanel.setChanged(this.panel);
			if (this.panel.savedAlarm != null) AlarmPanel.saveAlarm(this.panel);

			// Keeps the edited alarm as pending in AlarmStore while the browser is open.
			AlarmStore.getInstance().setPendingAlarm(this.activity,
					this.panel.currentAlarm);
		} else if (this.activity instanceof CalendarActivity) {
			AlarmPanel.applyPickedTime(this.panel);
			AlarmPanel.setChanged(this.panel);
			if (this.panel.savedAlarm != null) AlarmPanel.saveAlarm(this.panel);

			AlarmStore.getInstance().setPendingAlarm(this.activity,
					this.panel.currentAlarm);
		}

		// The browser is started with the page-picking action and fiinote_tool data. Request code
		// 17 identifies the result when this activity receives it.
		Intent i = new Intent(this.activity, BrowserActivity.class);
		i.setAction("com.selrara.fiinote.PICK_PAGE");
		i.setData(Uri.parse("fiinote_tool://0"));
		// A failure to start the browser is caught and ignored.
		try {
			this.activity.startActivityForResult(i, 17);// 打开浏览器
		} catch (Exception e) {
		}
	}
}
