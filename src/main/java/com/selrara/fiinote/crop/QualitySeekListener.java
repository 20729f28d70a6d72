/*
 * Slider listener for the quality popup. Each user move and the final release store the slider
 * value in Crop.quality and refresh the label from the fixed original size.
 */
package com.selrara.fiinote.crop;

import android.widget.SeekBar;
import android.widget.TextView;

final class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {

	final TextView label;
	final long startSize;
	final Crop crop;

	QualitySeekListener(Crop crop, TextView label, long originSize){
		this.crop=crop;
		this.label=label;
		this.startSize=originSize;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		crop.quality = seekBar.getProgress();
		label.setText(crop.describeSize(startSize));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags count; setProgress from code leaves quality alone.
		if (fromUser) {
			crop.quality = progress;
			label.setText(crop.describeSize(startSize));
		}
	}
}
