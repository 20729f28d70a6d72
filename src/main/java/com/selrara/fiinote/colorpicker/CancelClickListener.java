package com.selrara.fiinote.colorpicker;

import android.view.View;

/**
 * Edit button of the save-as dialog: closes it and opens the edit dialog.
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
        this.owner.showEditDialog();
    }
}
