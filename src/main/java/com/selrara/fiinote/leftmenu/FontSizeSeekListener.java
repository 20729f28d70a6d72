/*
 * Keeps the handwriting font-size label in step with the seek bar. When the drag ends, it saves a
 * write scale and a write-area height worked out from the bar, then updates an open write session.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

/**
 * 写字设置-文字大小seekbar变化时
 */
final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final HandwriteSettingsPanel parent;
	final FiiNote note;

	FontSizeSeekListener(HandwriteSettingsPanel parent, FiiNote note) {
		this.parent = parent;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the label here. Progress is shown as progress + 80, so 0 reads
		// 80% and 20 reads 100%.
		if (fromUser)
			this.parent.fontSizeText.setText(this.note.getString(R.string.fontsize) + ": " + (progress + 80) + "%");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		this.parent.fontSizeText.setText(this.note.getString(R.string.fontsize) + ": " + (progress + 80) + "%");
		
		AppSettings.setWriteScale(AppSettings.defaultWriteScale);
		// A larger percentage gives a smaller write area. Example: default height 300,
		// writeAreaAbove 0.25 and progress 40 give 300 / 0.75 * 100 / 120 = 333.
		AppSettings.setWriteAreaHeight((int) (AppSettings.defaultWriteAreaHeight / (1 - AppSettings.getInstance(null).writeAreaAbove) * 100 / (progress + 80)));
		
		if (note instanceof FiiNote) {
			// The session is refreshed only in input mode 2, with a write session that is showing.
			if (this.note.inputMode == 2 && note.editor.writeSession != null) {
				if (note.editor.writeSession.isShowing()) {
					note.editor.writeSession.refreshLayout();
					note.editor.writeSession.updateIconColors();
				}
			}
		}
	}
}
