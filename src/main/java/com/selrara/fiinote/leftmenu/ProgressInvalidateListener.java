/*
 * Applies the pen thickness from the handwriting settings seek bar. Each move redraws the preview
 * text and stores the size. The end of a drag also clears cached line bitmaps and redraws the
 * editor.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;

/**
 * 写字设置-写字大小变化时刷新
 */
final class ProgressInvalidateListener implements SeekBar.OnSeekBarChangeListener {
	final HandwriteSettingsPanel parent;
	final TextView textView;
	final FiiNote note;

	ProgressInvalidateListener(HandwriteSettingsPanel parent, TextView view, FiiNote note) {
		this.parent = parent;
		this.textView = view;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This runs on every change, including changes made in code, so setting the bar's progress
		// also writes the pen size.
		this.textView.invalidate();
		AppSettings.setPenSize(HandwriteSettingsPanel.thicknessAt(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		this.textView.invalidate();
		AppSettings.setPenSize(HandwriteSettingsPanel.thicknessAt(seekBar.getProgress()));
		
		if (note instanceof FiiNote) {
			// The shared line bitmap cache is cleared before the editor is invalidated, so the
			// redraw does not reuse bitmaps from before the change.
			LineBitmapCache.getSharedInstance().clearBuffer();
			note.editor.invalidate();
		}
	}
}
