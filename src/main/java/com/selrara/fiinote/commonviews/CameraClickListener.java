/*
 * Collapses the owning floating menu, then calls LaunchPanel.showCamera with the menu's activity
 * when clicked.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.leftmenu.LaunchPanel;

final class CameraClickListener implements View.OnClickListener {
	
	final FloatingMenuController owner;
	
	CameraClickListener(FloatingMenuController o){
		owner=o;
	}
	
	@Override
	public final void onClick(View v) {
		owner.collapse();
		LaunchPanel.showCamera(owner.activity);
	}
}
