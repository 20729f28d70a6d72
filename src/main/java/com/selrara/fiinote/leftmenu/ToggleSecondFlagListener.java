/*
 * Each click flips snoozeView's selection and copies the new state into the current alarm's weekly
 * field.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleSecondFlagListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	
	ToggleSecondFlagListener(AlarmPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public final void onClick(View v){
		panel.snoozeView.setSelected(!panel.snoozeView.isSelected());
        panel.currentAlarm.weekly = panel.snoozeView.isSelected();
	}

}
