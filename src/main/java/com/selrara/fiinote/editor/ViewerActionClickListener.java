/*
 * Click handler for a viewer button; each tap opens the viewer's import menu.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ViewerActionClickListener implements View.OnClickListener {
	final FiiNoteViewer viewer;

	ViewerActionClickListener(FiiNoteViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(View view) {
		viewer.showImportMenu();
	}
}
