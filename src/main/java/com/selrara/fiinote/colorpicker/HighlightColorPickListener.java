/*
 * Listener for the highlight swatches in the colour popup. A pick records the swatch in the owner
 * and switches the owner out of extended mode. It then renders the highlight label at full
 * opacity.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;

final class HighlightColorPickListener implements ColorSelectListener {
    final ColorPickerPopup owner;
    final ColorView[] colorViews;
    final TextView label;
    final PopupWindow window;

    HighlightColorPickListener(ColorPickerPopup owner, ColorView[] array, TextView label, PopupWindow popupWindow) {
        this.owner = owner;
        this.colorViews = array;
        this.label = label;
        this.window = popupWindow;
    }

    @Override
    public final void onColorSelected(ColorView v) {
        // Clears first, while extendedMode still names the grid that held the previous selection.
        ColorPickerPopup.clearSelection(this.owner, this.owner.colorViews, this.colorViews);
        v.setSelected(true);
        this.owner.selectedIndex = Integer.valueOf((String) v.getTag());
        this.owner.selectedColor = v.getColor();
        this.owner.extendedMode = false;
        this.label.setText((CharSequence) this.owner.buildLabel(255, this.owner.selectedIndex));
    }

    @Override
    public final void onCancel() {
        this.window.dismiss();
        // Slot 16 in FiiNote opens the full picker with argument 5 and the highlight colour.
        if (this.owner.selectedIndex == 16 && (this.owner.context instanceof FiiNote)) {
            ((FiiNote) this.owner.context).scrollView.showColorPicker(5, Paints.highlightColor, 255);
        }
    }
}
