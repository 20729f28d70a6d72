/*
 * Size slider listener. Each user-made change is converted into a size through the picker and the
 * preview is redrawn, while changes set from code are ignored.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final ColorPickerPanel picker;
	
	SeekBarListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			picker.size = picker.progressToSize(progress);
			picker.colorPreview.invalidate();
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

}
