/*
 * Drives the line-spacing seek bar. While the user drags, only the label changes; on release, the
 * label is set again, the spacing is applied to the note and the template line is refreshed.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class LineSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PropertiesPanel menu;
	final FiiNote note;

	LineSpacingSeekListener(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by code leave the label alone. progress indexes AppSettings.scaleLabels
		// directly, so the bar's maximum must stay below that array's length.
		if (fromUser) {
			String prompt = this.note.getString(R.string.prompt_line_spacing);
			this.menu.lineSpacingLabel.setText(
					prompt.replace("%s", AppSettings.scaleLabels[progress]));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		String prompt = this.note.getString(R.string.prompt_line_spacing);
		this.menu.lineSpacingLabel.setText(prompt.replace(
				"%s", AppSettings.scaleLabels[progress]));
		NoteDocument.applyLineSpacing(this.note, progress, false);
		this.menu.refreshTemplate();
	}
}
