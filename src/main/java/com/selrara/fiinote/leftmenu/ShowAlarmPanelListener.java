/*
 * Switches the alarm panel from its simple view to the full editor. It applies the picked time
 * first and enables OK only for a valid alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowAlarmPanelListener implements View.OnClickListener {
	final AlarmPanel panel;

	ShowAlarmPanelListener(AlarmPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		AlarmPanel.applyPickedTime(this.panel);
		AlarmPanel.setFullMode(this.panel);
		this.panel.simpleView.setVisibility(View.GONE);
		this.panel.fullView.setVisibility(View.VISIBLE);

		// The clear-page button appears only with the full view.
		this.panel.clearPageButton.setVisibility(View.VISIBLE);
		this.panel.okButton.setEnabled(this.panel.currentAlarm.isValid());
	}
}
