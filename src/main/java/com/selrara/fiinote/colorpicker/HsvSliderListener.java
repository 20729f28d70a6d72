/*
 * Hue slider listener. A user move sets the hue to the progress value and rebuilds the color from
 * the stored HSV triple, then updates the opacity, swatches, hue display and preview. Unlike the
 * touch area, swatch reselection runs on every change, not only the first.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

final class HsvSliderListener implements SeekBar.OnSeekBarChangeListener
{
	final ColorPickerPanel picker;
	
	HsvSliderListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser) {
			// Only the hue entry changes, while saturation and value stay at hsvValues[1] and [2].
			picker.hsvValues[0] = progress;
			picker.hue = progress;
			picker.color = Color.HSVToColor(picker.hsvValues);
			
			if ((picker.mode == 14 || picker.mode == 13)
				&& picker.alpha < 12.75f
			) {
				picker.alpha = 128;
				picker.opacitySeekbar.setProgress(ColorPickerPanel.progressForAlpha(picker.opacity, picker.alpha));
			}

			picker.setHue(progress);
			
			if (picker.selectedIndex <= 8) {
				if (picker.selectedIndex > 0) {
					picker.colorViews[picker.selectedIndex - 1].setSelected(false);
				}
				
				picker.colorViews[15].setColor(picker.color);
				picker.colorViews[15].setSelected(true);
				picker.selectLastSwatch();
			}
			
			if (picker.selectedIndex > 0 && picker.selectedIndex - 1 < picker.colorViews.length) {
				picker.colorViews[picker.selectedIndex - 1].setColor(picker.color);
			}
			
			picker.updateOpacityBar();
			
			picker.colorPreview.invalidate();
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
