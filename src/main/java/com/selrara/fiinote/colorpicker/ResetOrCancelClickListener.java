package com.selrara.fiinote.colorpicker;

import android.view.View;

/**
 * For custom pens 82 to 85 this restores the backup, and for any other brush it resets the color.
 */
final class ResetOrCancelClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;

    ResetOrCancelClickListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onClick(View view) {
        if(this.owner.brushId >= 82 && (this.owner.brushId <= 85)) {
            ColorPickerPanel.restoreBackup(this.owner);
        }
        else {
            ColorPickerPanel.resetColor(this.owner);
        }
    }
}
