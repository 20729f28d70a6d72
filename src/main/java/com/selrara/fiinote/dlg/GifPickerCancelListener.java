/*
 * On cancel, stops the picker's six animated thumbnails and drops its dialog reference through
 * releaseThumbs.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class GifPickerCancelListener implements DialogInterface.OnCancelListener {
    final GifPickerView picker;
    GifPickerCancelListener(GifPickerView gifPickerView) {
        picker = gifPickerView;
    }
    public final void onCancel(DialogInterface dialog) {
        picker.releaseThumbs();
    }
}
