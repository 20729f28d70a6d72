/*
 * Drives the text-size seek bar and writes the result into the page-zoom checkbox label.
 * progressToZoom turns the progress into a percentage. While dragging, values from 97 to 103 are
 * only displayed as 100. On release, such values move the bar to the default progress and are
 * applied as exactly 100.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PropertiesPanel menu;
	final FiiNote note;

	TextSizeSeekListener(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			int percent = PropertiesPanel.progressToZoom(progress);
			// values close to 100% are shown as 100%
			int shown = percent >= 97 && percent <= 103 ? 100 : percent;

			String label = this.note.getString(R.string.text_size);
			StringBuilder text = (new StringBuilder(String.valueOf(label)))
					.append(": ");
			this.menu.pageZoomCheck.setText(
					text.append(shown).append("%").toString());
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int percent = PropertiesPanel.progressToZoom(seekBar.getProgress());
		// For example, a release at 98 moves the bar back and applies 100; a release at exactly
		// 100 needs no snap, and 104 is kept as it is.
		int applied = percent;
		// snap values close to 100% back to exactly 100%
		if (percent != 100 && percent >= 97 && percent <= 103) {
			seekBar.setProgress(PropertiesPanel.defaultZoomProgress());
			applied = 100;
		}

		String label = this.note.getString(R.string.text_size);
		StringBuilder text = (new StringBuilder(String.valueOf(label)))
				.append(": ");
		this.menu.pageZoomCheck.setText(text.append(applied).append("%").toString());
		// The stored zoom is the percentage divided by the zoom factor for the note's fontLevel,
		// then truncated. With a factor of 1.5, 120 becomes 80.
		NoteDocument.resetZoom(this.note, (int) (applied / AppSettings.current
				.getZoomFactor(this.note.fontLevel)));
		this.menu.refreshTemplate();
	}
}
