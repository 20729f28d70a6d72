/*
 * Opens a text-input dialog titled with the rgb string, and HexInputCallback prefills it with the
 * panel's colour as uppercase hex.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dlg.TextInputDialog;
import com.gartabex.freenote.R;

final class HexInputClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;
    final Activity activity;

    HexInputClickListener(ColorPickerPanel itemColorPicker, Activity context) {
        super();
        this.owner = itemColorPicker;
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        String hex = Integer.toHexString(this.owner.color).toUpperCase();
        // toHexString drops leading zeros, so the dialog opens only when the alpha byte is at
        // least 0x10. For example, 0x05FF0000 becomes 5FF0000, and nothing happens.
        if(hex.length() == 8) {
            new TextInputDialog(this.activity, this.activity.getString(R.string.rgb), 0, 1, null, this.activity.getString(android.R.string.ok), new HexInputCallback(this, hex)).show();
        }
    }
}
