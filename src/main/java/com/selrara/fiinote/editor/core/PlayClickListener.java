/*
 * Play button handler: when editMode is 6 it calls moveCursor(3, true), otherwise moveCursor(6,
 * false).
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final FptBar owner;
	PlayClickListener(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		if(owner.activity.editMode==6) 
			owner.activity.moveCursor(3, true);
		else
			owner.activity.moveCursor(6, false);
	}
}
