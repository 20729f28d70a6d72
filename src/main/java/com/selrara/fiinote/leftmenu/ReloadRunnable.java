package com.selrara.fiinote.leftmenu;

/**
 * Leaves the menu and reloads the current page from scratch.
 */
final class ReloadRunnable implements Runnable {
	final PropertiesPanel menu;

	ReloadRunnable(PropertiesPanel menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		try {
			// Edit states 0 and -1 skip moving the cursor. Any other state moves it to 0 first.
			if (this.menu.note.editState != 0 && this.menu.note.editState != -1) {
				this.menu.note.moveCursor(0, true);
			}

			this.menu.note.nestMenu.hide();
			// Any exception is dropped, so the runnable never throws to its caller.
			this.menu.note.loadNote(this.menu.note.getCurrentPage(), 0L, -1, null, -1, false, true);
		} catch (Exception e) {
		}

	}
}
