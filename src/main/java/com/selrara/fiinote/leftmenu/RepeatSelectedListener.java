/*
 * Maps the selected entry of the repeat spinner to the alarm's ringMode. Positions 0 and 1 keep
 * their value, 2 to 4 give 5, 15 and 30, and any other position gives 60.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

final class RepeatSelectedListener implements AdapterView.OnItemSelectedListener {
	final AlarmPanel panel;

	RepeatSelectedListener(AlarmPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int mode;
		if (position == 0 || position == 1)
			mode = position;
		else if (position == 2) {
			mode = 5;
		} else if (position == 3) {
			mode = 15;
		} else if (position == 4) {
			mode = 30;
		} else {
			mode = 60;
		}
		this.panel.currentAlarm.ringMode = mode;
	}

	/**
	 * When nothing is selected, ringMode stays as it was.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}
}
