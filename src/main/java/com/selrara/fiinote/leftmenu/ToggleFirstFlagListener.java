/*
 * Each click flips showFlagView's selection and copies the new state into the current alarm's
 * persistent field.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleFirstFlagListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	
	ToggleFirstFlagListener(AlarmPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public final void onClick(View v){
		panel.showFlagView.setSelected(!panel.showFlagView.isSelected());
        panel.currentAlarm.persistent = panel.showFlagView.isSelected();
	}

}
