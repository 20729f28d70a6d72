/*
 * Collapses the owning floating menu, then calls LaunchPanel.showAlarmDialog with the menu's
 * activity when clicked.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.leftmenu.LaunchPanel;

final class ClockClickListener implements View.OnClickListener {
	
	final FloatingMenuController owner;
	
	ClockClickListener(FloatingMenuController o){
		owner=o;
	}
	
	@Override
	public final void onClick(View v) {
		owner.collapse();
		LaunchPanel.showAlarmDialog(owner.activity);
	}
}
