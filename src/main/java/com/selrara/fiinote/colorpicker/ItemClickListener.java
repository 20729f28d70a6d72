/*
 * Records the tapped list position as the panel's pendingBrush, which ApplyPenClickListener reads
 * as the chosen custom slot. A tap does nothing else.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ColorPickerPanel owner;

    ItemClickListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.pendingBrush = position;
    }
}
