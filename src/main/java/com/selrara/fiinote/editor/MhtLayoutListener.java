package com.selrara.fiinote.editor;

import android.view.ViewTreeObserver;

import com.selrara.fiinote.config.AppSettings;

/**
 * Keeps the screen size in the settings in step with the viewer's layout.
 */
final class MhtLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MhtViewer viewer;

	MhtLayoutListener(MhtViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onGlobalLayout() {
		int w = viewer.rootView.getWidth();
		int h = viewer.rootView.getHeight();
		if (w != 0 && h != 0) {
			AppSettings.screenWidth = w;
			AppSettings.screenHeight = h;
		}
	}
}
