/*
 * Each click flips unlockView's selection and copies the new state into the current alarm's strict
 * field.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleThirdFlagListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	
	ToggleThirdFlagListener(AlarmPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public final void onClick(View v){
		panel.unlockView.setSelected(!panel.unlockView.isSelected());
        panel.currentAlarm.strict = panel.unlockView.isSelected();
	}

}
