/*
 * Saves the pen width only when the user releases the bar, turning progress p into width (p + 1) *
 * 2; dragging alone changes nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;

final class PenWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
	final HandwriteSettingsPanel owner;

	PenWidthSeekListener(HandwriteSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 0 gives width 2 and progress 3 gives 8.
		AppSettings.setPencilWidth((seekBar.getProgress() + 1) * 2);
	}
}
