/*
 * A second dialog button listener with an empty click handler. It keeps a reference to the panel
 * but never uses it.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class OwnerNoOpClickListenerB implements DialogInterface.OnClickListener {
    final ColorPickerPanel owner;

    OwnerNoOpClickListenerB(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
