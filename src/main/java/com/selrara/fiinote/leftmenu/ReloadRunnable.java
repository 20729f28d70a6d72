/*
 * Reloads the editor's current page after hiding the scroll panel. When editMode is neither 0 nor
 * -1, moveCursor(0, true) runs first, and any exception is swallowed.
 */
package com.selrara.fiinote.leftmenu;

final class ReloadRunnable implements Runnable {
	final PropertiesPanel menu;

	ReloadRunnable(PropertiesPanel menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		try {
			if (this.menu.editor.editMode != 0 && this.menu.editor.editMode != -1) {
				this.menu.editor.moveCursor(0, true);
			}

			this.menu.editor.scrollView.hide();
			this.menu.editor.loadNote(this.menu.editor.getCurrentPage(), 0L, -1, null, -1, false, true);
		} catch (Exception e) {
		}

	}
}
