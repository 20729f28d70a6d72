/*
 * Routes an image selection to ColorPickerPopup.applyImageSelection with the popup, preview and
 * seek bar captured when it was built. Nothing else is stored.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.ImageView;
import android.widget.SeekBar;

final class StrokePreviewBinder implements ImageSelectListener {
    final ColorPickerPopup picker;
    final ColorPreview preview;
    final SeekBar seekBar;

    StrokePreviewBinder(ColorPickerPopup itemColorPicker, ColorPreview itemColorPreview, SeekBar seekBar) {
        super();
        this.picker = itemColorPicker;
        this.preview = itemColorPreview;
        this.seekBar = seekBar;
    }

    @Override
    public final void onImageSelected(ImageView view) {
        ColorPickerPopup.applyImageSelection(this.picker, view, this.preview, this.seekBar);
    }
}
