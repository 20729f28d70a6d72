/*
 * Opens a voice memo dialog for the host activity when the voice memo item of the expanded edit
 * group is clicked.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dlg.VoiceDialog;
import com.selrara.fiinote.util.CommonUtils;

final class VoiceMemoClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	VoiceMemoClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View arg0) {
		(new VoiceDialog(binder.owner.hostActivity)).show();
		
		CommonUtils.isLargeScreen(binder.owner.hostActivity);
	}
}
