package com.selrara.fiinote.editor;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.dialogs.ImportDialogs;
import com.selrara.fiinote.restore.BackupManager;

/**
 * The viewer's only menu item: restores the shown package when a destination was given, else
 * imports it into the notes.
 */
final class ViewerRenameCallback implements ListPopupCallback {
	final FiiNoteViewer viewer;

	ViewerRenameCallback(FiiNoteViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onDismissed() {
	}

	@Override
	public final boolean onItemClicked(int pos) {
		if (pos == 0 && viewer.sourceFile != null) {
			if (viewer.destFile != null) {
				BackupManager.restoreFromFile(viewer, viewer.sourceFile);
			} else {
				ImportDialogs.showMoveToDialog(viewer, viewer.sourceFile);
			}
		}
		return true;
	}
}
