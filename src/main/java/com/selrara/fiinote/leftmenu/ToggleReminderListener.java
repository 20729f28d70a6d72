/*
 * Each click flips soundCheckView's selection and sets the alarm's ringtone and the soundText
 * enabled state from it.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleReminderListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	
	ToggleReminderListener(AlarmPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public final void onClick(View v){
		panel.soundCheckView.setSelected(!panel.soundCheckView.isSelected());
        if(panel.soundCheckView.isSelected())
        {
            // Selecting copies the panel's soundPath into ringtone. Deselecting sets ringtone to
            // null, and soundPath stays in the panel, so a later click brings back the same path.
            panel.currentAlarm.ringtone = panel.soundPath;
            panel.soundText.setEnabled(true);
        } else
        {
            panel.currentAlarm.ringtone = null;
            panel.soundText.setEnabled(false);
        }
	}

}
