/*
 * Drives the textbox line-spacing seek bar. Dragging only relabels; releasing relabels, applies
 * paragraph spacing to the note and refreshes the template line.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class TextboxLineSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PropertiesPanel menu;
	final FiiNote note;

	TextboxLineSpacingSeekListener(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// progress is used directly as an index into AppSettings.scaleLabels, so the bar's range
		// must fit that array. Changes made by code are not shown.
		if (fromUser) {
			String prompt = this.note.getString(R.string.prompt_textbox_line_spacing);
			this.menu.textboxLineSpacingLabel.setText(
					prompt.replace("%s", AppSettings.scaleLabels[progress]));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		String prompt = this.note.getString(R.string.prompt_textbox_line_spacing);
		this.menu.textboxLineSpacingLabel.setText(prompt.replace(
				"%s", AppSettings.scaleLabels[progress]));
		NoteDocument.applyParagraphSpacing(this.note, progress, false);
		this.menu.refreshTemplate();
	}
}
