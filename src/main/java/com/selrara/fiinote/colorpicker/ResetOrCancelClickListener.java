package com.selrara.fiinote.colorpicker;

import android.view.View;

/**
 * For custom pens 82 to 85 this opens the edit dialog, and for any other brush the save-as dialog.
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
            this.owner.showEditDialog();
        }
        else {
            this.owner.showSaveAsDialog();
        }
    }
}
