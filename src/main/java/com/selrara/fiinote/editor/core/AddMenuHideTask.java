package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.editor.FiiNote;

/** The add menu's gallery row: picks a photo to put in the page. */
final class AddMenuHideTask implements Runnable {
	
	final AddMenu menu;
	
	AddMenuHideTask(AddMenu addMenu) {
		menu = addMenu;
	}
	
	@Override
	public final void run() {
		((FiiNote)menu.host).editState.pickPhoto(false);
	}
}
