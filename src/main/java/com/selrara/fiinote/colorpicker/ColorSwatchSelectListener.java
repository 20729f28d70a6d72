/*
 * Reacts to a tap on a colour swatch in the picker popup. It moves the selection highlight to the
 * tapped swatch, records the swatch's index and colour in the popup, and redraws the preview.
 */
package com.selrara.fiinote.colorpicker;

import com.selrara.fiinote.wxapi.EditorHost;

final class ColorSwatchSelectListener implements ColorSelectListener {
    final ColorPickerPopup picker;
    final ColorPreview preview;

    ColorSwatchSelectListener(ColorPickerPopup itemColorPicker, ColorPreview itemColorPreview) {
        super();
        this.picker = itemColorPicker;
        this.preview = itemColorPreview;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onColorSelected(ColorView imageView) {
        // selectedIndex is one-based, with 0 or less meaning no selection, so swatch n sits at
        // colorViews[n - 1]. Tapping the already selected swatch changes nothing.
        if(this.picker.selectedIndex > 0 && (this.picker.selectedIndex - 1 < this.picker.colorViews.length)) {
            ColorView previous = this.picker.colorViews[this.picker.selectedIndex - 1];
            if (previous == imageView)
                return;
            previous.setSelected(false);
        }

        imageView.setSelected(true);
        // The index is read from the swatch's tag, which must be a numeric String or the cast and
        // parse fail.
        this.picker.selectedIndex = Integer.valueOf((String)imageView.getTag());
        this.picker.selectedColor = imageView.getColor();
        this.preview.invalidate();
        // Pens 82 to 85 map to custom colour slots 0 to 3 of the host's colour picker.
        if(this.picker.selectedPenId >= 82 && this.picker.selectedPenId <= 85) {
            ((EditorHost) this.picker.context).getColorPicker().setCustomColor(this.picker.selectedPenId - 82, this.picker.selectedColor);
        }
    }
}
