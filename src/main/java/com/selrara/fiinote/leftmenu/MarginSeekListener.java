/*
 * Drives the left-margin seek bar, where each step is worth 10 units. Dragging only updates the
 * label, while releasing applies the margin to the note and refreshes the template line.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class MarginSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PropertiesPanel menu;
	final FiiNote note;

	MarginSeekListener(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			String prompt = this.note.getString(R.string.prompt_margin_left);
			// The label shows the value scaled by density: progress 3 at density 2.0 shows 3*10*2
			// = 60.
			this.menu.marginLeftLabel.setText(prompt.replace("%s",
					"" + (int) (progress * 10 * AppSettings.density)));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int margin = seekBar.getProgress() * 10;
		String prompt = this.note.getString(R.string.prompt_margin_left);
		this.menu.marginLeftLabel.setText(prompt.replace("%s",
				"" + (int) (margin * AppSettings.density)));
		// The note gets the unscaled value, 30 for progress 3, while the label shows it multiplied
		// by density.
		NoteDocument.applyMargin(this.note, margin, false);
		this.menu.refreshTemplate();
	}
}
