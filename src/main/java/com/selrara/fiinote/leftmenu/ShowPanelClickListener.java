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
		// The alarm panel is hidden before the side menu of the host activity is shown; any other
		// host only hides it.
		AlarmPanel.setChanged(this.panel);
		// 显示左边栏
		if (this.activity instanceof FiiNote) {
			FiiNote listActivity = (FiiNote) this.activity;
			listActivity.leftMenu.show(true);
		} else if (this.activity instanceof CalendarActivity) {
			CalendarActivity calendarActivity = (CalendarActivity) this.activity;
			calendarActivity.pageView.openQuick();
		} else if (this.activity instanceof BrowserActivity) {
			BrowserActivity browserActivity = (BrowserActivity) this.activity;
			browserActivity.scrollFrame.openQuick();
		}
	}
}
