package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.ListPopupCallback;

/**
 * Items of the group menu: with photos in the selection the two tile choices come first, then
 * group or ungroup, then "more", which opens the element menu.
 */
final class GroupMenuListener implements ListPopupCallback {

	final ItemSelectionHandler owner;
	final boolean withPhotos;

	GroupMenuListener(ItemSelectionHandler handler, boolean withPhotos) {
		this.owner = handler;
		this.withPhotos = withPhotos;
	}

	@Override
	public final boolean onItemClicked(int pos) {
		int action = withPhotos ? pos : pos + 2;
		if (action == 0) {
			ItemSelectionHandler.showTileDialog(owner, true, true, false);
		} else if (action == 1) {
			ItemSelectionHandler.showTileDialog(owner, false, true, false);
		} else if (action == 2) {
			owner.toggleGroup();
			owner.editor.invalidate();
		} else if (action == 3) {
			owner.noteHost.menuScroll.showObjectMenu(owner.noteHost.menuScroll);
		}
		return true;
	}

	@Override
	public final void onDismissed() {
	}
}
