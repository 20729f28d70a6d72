/*
 * Opacity bar listener for the colour popup in mode 3. It blends the bar position with the owner's
 * baseAlpha into alpha, then redraws the preview label at that alpha.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;
import android.widget.TextView;

final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerPopup owner;
    final TextView label;

    OpacitySeekListener(ColorPickerPopup owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count; the setProgress calls in showColorPopup leave the alpha loaded
        // from the brush unchanged.
        if (fromUser) {
            this.owner.alpha = ColorPickerPanel.blendAlpha(this.owner.baseAlpha, progress);
            this.label.setText((CharSequence) this.owner.buildLabel(this.owner.alpha, this.owner.selectedIndex));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
