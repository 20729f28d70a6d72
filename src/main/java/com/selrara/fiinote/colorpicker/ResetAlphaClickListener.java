/*
 * Clears the panel's alpha, moves the opacity bar to 0 and redraws the preview, so all three agree
 * after a reset.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

final class ResetAlphaClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;

    ResetAlphaClickListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onClick(View view) {
        this.owner.alpha = 0;
        this.owner.opacitySeekbar.setProgress(0);
        this.owner.colorPreview.invalidate();
    }
}
