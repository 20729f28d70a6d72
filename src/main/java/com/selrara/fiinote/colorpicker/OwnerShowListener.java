/*
 * When the dialog is shown, asks the owning panel to set up its single-choice dialog, so that
 * setup runs only once the dialog is visible.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class OwnerShowListener implements DialogInterface.OnShowListener {
    final ColorPickerPanel owner;

    OwnerShowListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.owner.setupSingleChoiceDialog();
    }
}
