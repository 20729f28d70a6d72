/*
 * Toggles the no-fill checkbox in the panel's fill bar and keeps fillEnabled as its opposite. It
 * then saves that value as the default fill and redraws the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class FillToggleClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;

    FillToggleClickListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onClick(View view) {
        boolean noFill = !this.owner.fillBar.findViewById(R.id.no_fill_check).isSelected();
        View checkView = this.owner.fillBar.findViewById(R.id.no_fill_check);
        boolean selected = noFill;
        checkView.setSelected(noFill);
        // A checked no-fill box means fill is off: selecting it stores false, clearing it stores
        // true.
        this.owner.fillEnabled = (selected ? false : true);
        AppSettings.setDefFill(this.owner.fillEnabled);
        this.owner.colorPreview.invalidate();
    }
}
