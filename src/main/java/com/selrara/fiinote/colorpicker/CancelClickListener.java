package com.selrara.fiinote.colorpicker;

import android.view.View;

/**
 * Cancel button that closes the dialog and restores the backed-up settings.
 */
final class CancelClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;

    CancelClickListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onClick(View view) {
        this.owner.singleChoiceDialog.cancel();
        ColorPickerPanel.restoreBackup(this.owner);
    }
}
