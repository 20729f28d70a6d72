/*
 * Global layout listener for the note screen. Unless the screen is closing, it copies the measured
 * editor sizes into the note's size fields and checks whether the window's decor size changed. On
 * a real change it stores the new screen size and recomputes landscape. It then refreshes the
 * toolbar, selection handles and any open side panel, and may leave edit mode.
 */
package com.selrara.fiinote.editor;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.config.AppSettings;

final class RelayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FiiNote note;
	RelayoutListener(FiiNote note) {
		this.note = note;
	}
	public final void onGlobalLayout() {
		// Any nonzero closeState skips the whole pass.
		if (note.closeState != 0)
			return;
		// The page width and the editor's height, as the editor was measured, under the names
		// the editor's helpers read them by.
		note.pageWidth = note.viewWidth = note.editorWidth = note.minSize = note.formatVersion = note.pageStyle = note.displayIndex
				= note.pageIndex = note.lineHeight = note.fontLevel;
		note.contentTop = note.editorBottom = note.pageHeight = note.viewHeight = note.displayHeight;
		
		View decorView = note.getWindow().getDecorView();
		
		int w = decorView.getMeasuredWidth();
		int h = decorView.getMeasuredHeight();
		
		// Zero sizes from an unmeasured window are ignored, and a layout at the same size does
		// nothing: for example 1080x1920 stored and 1080x1920 measured.
		if (w != 0 && h != 0 && (w != AppSettings.screenWidth || h != AppSettings.screenHeight)) {
			Log.d("FreeNote", "onConfigurationChanged relayout");
			
			AppSettings.screenWidth = w;
			AppSettings.screenHeight = h;
			// A width equal to the height counts as not landscape.
			note.landscape = AppSettings.screenWidth > AppSettings.screenHeight;

			note.toolbar.showMenuState(note.mode != 0,
					(AppSettings.currentDocument != null && AppSettings.currentDocument
							.isLocked()));
			note.editView.selectionHandles
					.resetFade();
			if (note.sidePanel.isShowing())
				note.sidePanel.showCategoryAndOpen(note.sidePanel.currentKey, false, false);
			// Edit mode is dropped only when the exitEditOnResize setting is on.
			if (AppSettings.getInstance(
					note).exitEditOnResize
					&& note.isEditMode())
				note.setEditing(false);
		}
	}
}
