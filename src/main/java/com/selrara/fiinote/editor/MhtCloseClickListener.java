/*
 * Click handler that closes the viewer activity by calling finish on each tap.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class MhtCloseClickListener implements View.OnClickListener {
	final MhtViewer viewer;

	MhtCloseClickListener(MhtViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(View view) {
		viewer.finish();
	}
}
