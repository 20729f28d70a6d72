/*
 * Each click flips vibrateCheckView's selection and copies the new state into the current alarm's
 * vibrate field.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleMarkFlagListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	
	ToggleMarkFlagListener(AlarmPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public final void onClick(View v){
		panel.vibrateCheckView.setSelected(!panel.vibrateCheckView.isSelected());
        panel.currentAlarm.vibrate = panel.vibrateCheckView.isSelected();
	}

}
