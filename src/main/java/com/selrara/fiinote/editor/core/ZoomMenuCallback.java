/*
 * Handles the zoom popup list, where labels and zoomValues are parallel by position. Position 0
 * (or labels.length) toggles fit versus custom zoom, and the last position opens ZoomDialog. Any
 * other position applies its preset percentage. A long press on a preset asks for confirmation and
 * then removes it through ZoomRemoveClickListener.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;

import com.selrara.fiinote.commonviews.ListPopupLongCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.ZoomDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ZoomMenuCallback implements ListPopupLongCallback {
    final EditorToolbarOverlay host;
    final CharSequence[] labels;
    final int[] zoomValues;

    ZoomMenuCallback(EditorToolbarOverlay owner, CharSequence[] labels2, int[] values) {
        this.host = owner;
        this.labels = labels2;
        this.zoomValues = values;
    }

    @Override 
    public final boolean onItemLongClicked(int pos) {
        // Without a current page or a FiiNote host, a long press is consumed with no action.
        if (AppSettings.currentPage == null || !(this.host.host instanceof FiiNote)) {
            return true;
        }
        // Long presses on the fit entry and the dialog entry return false, leaving them unhandled
        // here.
        if (pos == 0 || pos == this.labels.length) {
            return false;
        }
        if (pos == this.labels.length - 1) {
            return false;
        }
        // The confirm message shows the preset's percentage. The confirm button removes
        // zoomValues[pos].
        DialogUtils.showConfirmDialog((FiiNote) this.host.host, R.string.prompt, String.format(((FiiNote) this.host.host).getString(R.string.zoom_remove_dialog_msg), Integer.valueOf(this.zoomValues[pos])), R.string.zoom_remove_dialog_btn, new ZoomRemoveClickListener(this, pos));
        return true;
    }

    @Override 
    public final void onDismissed() {
    }

    @Override 
    public final boolean onItemClicked(int pos) {
        if (AppSettings.currentPage != null && (this.host.host instanceof FiiNote)) {
            if (pos == 0 || pos == this.labels.length) {
                // The fit entry turns custom zoom off, sets width mode 2 and enables gestures if
                // custom zoom was on, the page is fixed-width, or the settings check passes.
                // Otherwise it only turns custom zoom on.
                if (((FiiNote) this.host.host).customZoom || AppSettings.currentPage.isFixedWidth() || (AppSettings.getInstance((Context) null).setDisplaySomething(false) && !AppSettings.getInstance((Context) null).fitOverride)) {
                    ((FiiNote) this.host.host).customZoom = false;
                    AppSettings.currentPage.setWidthMode(2);
                    AppSettings.setUseGesture(true);
                } else {
                    ((FiiNote) this.host.host).customZoom = true;
                }
                this.host.editor.invalidate();
            } else if (pos == this.labels.length - 1) {
                new ZoomDialog((FiiNote) this.host.host).show();
            } else {
                FiiNote fiiNote = (FiiNote) this.host.host;
                // A preset of 150 sets zoom to 1.5 and customZoom to true. A preset of 100 sets
                // zoom to 1.0 and customZoom to false.
                boolean z = this.zoomValues[pos] != 100;
                fiiNote.customZoom = z;
                ((FiiNote) this.host.host).editor.zoom = this.zoomValues[pos] / 100.0f;
                ((FiiNote) this.host.host).editor.scrollToEnd();
                ((FiiNote) this.host.host).editor.renderer.refreshCanvas();
                ((FiiNote) this.host.host).clearSelection();
            }
        }
        // Returns true even when no page or FiiNote host let anything happen.
        return true;
    }
}
