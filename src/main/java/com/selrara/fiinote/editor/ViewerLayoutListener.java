/*
 * Copies the viewer root's size into the shared settings on each global layout in which that size
 * changed.
 */
package com.selrara.fiinote.editor;

import android.view.ViewTreeObserver;

import com.selrara.fiinote.config.AppSettings;

/**
 * Keeps the screen size in the settings in step with the viewer's layout.
 */
final class ViewerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FiiNoteViewer viewer;

	ViewerLayoutListener(FiiNoteViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onGlobalLayout() {
		int w = viewer.rootView.getWidth();
		int h = viewer.rootView.getHeight();
		// A zero width or height is skipped. Only a real change rewrites the settings and redraws,
		// so a change from 1080x1920 to 1920x1080 sets landscape.
		if (w != 0 && h != 0 && (w != AppSettings.screenWidth || h != AppSettings.screenHeight)) {
			AppSettings.screenWidth = w;
			AppSettings.screenHeight = h;
			viewer.isLandscape = w > h;
			if (viewer.editor != null) {
				viewer.editor.invalidate();
			}
		}
	}
}
