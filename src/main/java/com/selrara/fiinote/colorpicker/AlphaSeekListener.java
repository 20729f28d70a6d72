/*
 * Turns user drags on a seek bar into the owning panel's alpha value and redraws the panel's
 * colour preview. Progress changes made in code are ignored.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerPanel owner;

    AlphaSeekListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // The new alpha comes from blendAlpha, which combines the panel's opacity field with
            // the raw progress.
            this.owner.alpha = ColorPickerPanel.blendAlpha(this.owner.opacity, progress);
            this.owner.colorPreview.invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
