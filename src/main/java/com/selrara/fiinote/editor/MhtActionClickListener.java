/*
 * Click handler that opens the viewer's popup menu through showMenu on each tap.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class MhtActionClickListener implements View.OnClickListener {
	final MhtViewer viewer;

	MhtActionClickListener(MhtViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(View view) {
		viewer.showMenu();
	}
}
