/*
 * On click, shows page 0 of the FiiNote scroll view, inflates the alarm_set layout into its
 * container, and builds a new AlarmPanel on it from the panel's current alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class NewAlarmClickListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	
	NewAlarmClickListener(AlarmPanel panel) {
		this.panel=panel;
	}
	
	@Override public final void onClick(View v) {
		((FiiNote)panel.activity).scrollView.showPage(0);
		View v1 = ((FiiNote)panel.activity).scrollView.show(R.layout.alarm_set,
				true, true, ((FiiNote)panel.activity).scrollView.container,
				false);
		// The last argument is true when there is no current alarm or it does not match the
		// present calendar time.
		new AlarmPanel(panel.activity, v1,
				panel.currentAlarm,
				(panel.currentAlarm == null || !panel.currentAlarm
						.matchesCalendar(Calendar.getInstance())));
	}
	
}
