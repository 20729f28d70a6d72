/*
 * Drives the write speed bar. While the user drags, only the label follows the progress. On
 * release the label is set again and the chosen step is saved: a speedMillis value in maxWidth
 * outside English mode, or a speedPercents value in maxHeight in mode 4. The step-to-label rule
 * matches updateSpeedBar.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class WriteSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
	final HandwriteSettingsPanel owner;
	final FiiNote note;

	WriteSpeedSeekListener(HandwriteSettingsPanel owner, FiiNote note) {
		this.owner = owner;
		this.note = note;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from updateSpeedBar report fromUser as false, so the label is left to
		// that method.
		if (fromUser) {
			if (AppSettings.getInstance(note).handwriteMode != 4)
				this.owner.speedText.setText(this.note.getString(R.string.prompt_write_speed).replace("%s",
						this.owner.speedLabels[progress]));
			else
				this.owner.speedText.setText(this.note.getString(R.string.prompt_write_speed).replace("%s",
						this.owner.speedLabels[(progress * 2)]));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is used as an index into the array for the current mode. This relies on
		// updateSpeedBar having set the bar's max for that same mode.
		int i = seekBar.getProgress();
		if (AppSettings.getInstance(note).handwriteMode != 4) {
			this.owner.speedText.setText(this.note.getString(R.string.prompt_write_speed).replace("%s", this.owner.speedLabels[i]));
			NotePreferences.setMaxWidth(note, HandwriteSettingsPanel.speedMillis[i]);
		} else {
			this.owner.speedText.setText(this.note.getString(R.string.prompt_write_speed).replace("%s",
					this.owner.speedLabels[(i * 2)]));
			// In English mode, step 2 stores 0 and shows speedLabels[4].
			NotePreferences.setMaxHeight(note, HandwriteSettingsPanel.speedPercents[i]);
		}
	}
}
