/*
 * Confirm button of the zoom-removal dialog. It reads the preset from the parent's zoomValues at
 * the stored index when clicked and removes it from the saved default zooms.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ZoomRemoveClickListener implements DialogInterface.OnClickListener {
    final ZoomMenuCallback parent;
    final int index;

    ZoomRemoveClickListener(ZoomMenuCallback owner, int pos) {
        this.parent = owner;
        this.index = pos;
    }

    @Override 
    public final void onClick(DialogInterface dialog, int which) {
        AppSettings.removeDefaultZoom(this.parent.zoomValues[this.index]);
    }
}
