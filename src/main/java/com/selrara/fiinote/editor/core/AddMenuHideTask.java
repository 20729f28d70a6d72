package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.editor.FiiNote;

/** Hides the add menu */
final class AddMenuHideTask implements Runnable {
	
	final AddMenu menu;
	
	AddMenuHideTask(AddMenu addMenu) {
		menu = addMenu;
	}
	
	@Override
	public final void run() {
		((FiiNote)menu.host).menuController.setMenuShown(false);
	}
}
