/*
 * Handles a choice from the popup list shown for one item box in the document's style list, where
 * index is the box's position and items only supplies the entry count. Entry 0 deletes the box and
 * entry 1 brings it into view. The last two entries start a camera pick or switch mode, and every
 * entry in between moves the box to slot id - 2. The delete and move entries record undo, then
 * mark the document dirty and redraw; the view, camera and mode entries return before that step.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;

import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;

final class ImageActionListener implements ListPopupCallback {
    final Editor editor;
    final int index;
    final String[] items;

    ImageActionListener(Editor editor, int index, String[] items) {
        super();
        this.editor = editor;
        this.index = index;
        this.items = items;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final boolean onItemClicked(int id) {
        if(id == 0) {
            this.editor.host.getUndoManager().recordDelete();
            AppSettings.editorState.document.style.removeAt(this.index);
        } else if(id == 1) {
            float scale = AppSettings.editorState.getFontScale(this.editor.host.getScreenDensity());
            ItemBox box = AppSettings.editorState.document.style.items[this.index];
            if(this.editor.keyNavigator.overlapsBar(box.bounds, scale)) {
                this.editor.keyNavigator.animateTo(box.bounds.centerX(),
                        box.bounds.centerY(), scale, 500);
                return true;
            }

            this.editor.keyNavigator.zoomToRect(box.bounds, scale, 500);
            return true;
        } else if(id == this.items.length - 2) {
            if(AppSettings.editorState.document.style.items[this.index].label == null) {
                // The request code carries the box index as 801 + index, e.g. 803 for index 2;
                // nothing is started when the box already has a label.
                this.editor.host.getEditState().pickFromCamera(801 + this.index);
            }
            return true;
        } else if(id == this.items.length - 1) {
            this.editor.host.setMode(6, false);
            if(AppSettings.getInstance((Context) this.editor.host).autoCenter) {
                this.editor.keyNavigator.reset();
            }
            return true;
        } else {
            // the remaining entries move the box to position (id - 2)
            ItemBox box = AppSettings.editorState.document.style.items[this.index];
            // Any entry in this range clears the label, recording the box for undo first, even
            // when the slot is unchanged.
            if(box.label != null) {
                this.editor.host.getUndoManager().record(box);
                box.label = null;
            }
            // Choosing the box's own slot skips the remove and insert; for example, index 1 with
            // id 4 removes the box at 1 and inserts it at 2.
            if(id - 2 != this.index) {
                this.editor.host.getUndoManager().recordDelete();
                AppSettings.editorState.document.style.removeAt(this.index);
                AppSettings.editorState.document.style.insertAt(box, id - 2);
            }
        }

        // Only the delete and move entries reach this point.
        AppSettings.editorState.document.markDirty(AppSettings.editorState);
        this.editor.renderer.refreshCanvas();
        return true;
    }
}
