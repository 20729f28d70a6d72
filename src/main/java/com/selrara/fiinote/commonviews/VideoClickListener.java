/*
 * Collapses the owning floating menu, then calls LaunchPanel.showVideoRecorder with the menu's
 * activity when clicked.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.leftmenu.LaunchPanel;

final class VideoClickListener implements View.OnClickListener {
	
	final FloatingMenuController owner;
	
	VideoClickListener(FloatingMenuController o){
		owner=o;
	}

	@Override
	public final void onClick(View v) {
		owner.collapse();
		LaunchPanel.showVideoRecorder(owner.activity);
	}
}
