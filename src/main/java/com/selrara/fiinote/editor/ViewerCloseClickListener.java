/*
 * Close button of the viewer: calls refresh2 on the viewer, then finishes the activity.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ViewerCloseClickListener implements View.OnClickListener {
	final FiiNoteViewer viewer;

	ViewerCloseClickListener(FiiNoteViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(View view) {
		viewer.refresh2();
		viewer.finish();
	}
}
