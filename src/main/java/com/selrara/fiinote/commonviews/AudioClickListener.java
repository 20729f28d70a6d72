/*
 * Collapses the owning floating menu, then calls LaunchPanel.showAudioRecorder with the menu's
 * activity when clicked.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.leftmenu.LaunchPanel;

final class AudioClickListener implements View.OnClickListener {
	
	final FloatingMenuController owner;
	
	AudioClickListener(FloatingMenuController o){
		owner=o;
	}

	@Override
	public final void onClick(View v) {
		owner.collapse();
		LaunchPanel.showAudioRecorder(owner.activity);
	}
}
