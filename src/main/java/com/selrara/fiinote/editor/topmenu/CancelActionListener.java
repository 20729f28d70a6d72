/*
 * Hides the owning title bar with hide(false) and always returns true, so the action counts as
 * handled.
 */
package com.selrara.fiinote.editor.topmenu;

final class CancelActionListener implements Performable {
	final TitleBarController owner;

	CancelActionListener(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public final boolean perform() {
		owner.hide(false);
		return true;
	}
}
