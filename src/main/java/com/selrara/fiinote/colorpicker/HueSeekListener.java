/*
 * Maps user drags on a seek bar to the popup's size field, scaling progress linearly between
 * minValue and maxValue, then redraws the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class HueSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerPopup picker;
    final ColorPreview preview;

    HueSeekListener(ColorPickerPopup itemColorPicker, ColorPreview itemColorPreview) {
        super();
        this.picker = itemColorPicker;
        this.preview = itemColorPreview;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Progress 0 gives minValue and progress 50 gives maxValue. For example, with min 2,
            // max 12 and progress 25, the result is 10 * 25 / 50 + 2 = 7.
            this.picker.size = ((this.picker.maxValue - this.picker.minValue) * ((float)progress)) / 50.0f + this.picker.minValue;
            this.preview.invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
