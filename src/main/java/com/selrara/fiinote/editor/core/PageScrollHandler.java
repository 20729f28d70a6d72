/*
 * Handler that scrolls the page-number hint bar while a page is dragged onto its edge. A message
 * with what 1 moves the visible window forward and what 0 moves it back. Each step then refreshes
 * the hint and invalidates the bar's area. Nothing happens if the activity is finishing, no drag
 * with dragPage 1 is active, or hintOfs is Integer.MIN_VALUE.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;

final class PageScrollHandler extends Handler {
    final EditorToolbarOverlay host;

    PageScrollHandler(EditorToolbarOverlay owner) {
        this.host = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!this.host.host.isFinishing() && this.host.dragging && this.host.dragPage == 1 && this.host.hintOfs != Integer.MIN_VALUE) {
            // This is the count of 27dp cells that fit in the bar, minus one. For example, a width
            // of 300 px at density 2 gives 300/54 = 5.55, which truncates to 5, so columns is 4.
            int columns = (int) (this.host.pageBarRect.width() / (AppSettings.density * 27.0f)) - 1;
            float scrollX = this.host.editor.getScrollX() * this.host.editor.zoom;
            float scrollY = this.host.editor.getScrollY() * this.host.editor.zoom;
            // what == 1 scrolls the page bar forward, what == 0 scrolls it back
            if (msg.what == 1 && columns == this.host.hintIndex) {
                // Steps are 10, clamped so the window ends at pages+1. For example, with pages=30
                // and columns=4, hintOfs 10 becomes 20 (max 14, and 24 < 31), then 27 (max 24, and
                // 34 ≥ 31).
                int max = this.host.hintOfs + columns;
                if (max < this.host.pages + 1) {
                    int maxChars = max + 10;
                    if (maxChars >= this.host.pages + 1) {
                        this.host.hintOfs = (this.host.pages + 1) - columns;
                    } else {
                        this.host.hintOfs += 10;
                    }
                } else if (max != this.host.pages + 1 || !NoteRegistry.isEditable(AppSettings.currentNote)) {
                    return;
                } else {
                    this.host.hintOfs++;
                }
                this.host.updatePageHint(this.host.hintIndex);
                // The bar rect is converted from zoomed scroll coordinates back to view
                // coordinates: subtract scroll×zoom, then add scroll. Right and bottom get +0.5
                // before truncation.
                this.host.editor.superInvalidate((int) ((((float) this.host.pageBarRect.left) - scrollX) + this.host.editor.getScrollX()), (int) ((((float) this.host.pageBarRect.top) - scrollY) + this.host.editor.getScrollY()), (int) (((((float) this.host.pageBarRect.right) - scrollX) + this.host.editor.getScrollX()) + 0.5f), (int) (((((float) this.host.pageBarRect.bottom) - scrollY) + this.host.editor.getScrollY()) + 0.5f));
            } else if (msg.what == 0 && this.host.hintIndex == 0) {
                // Backward steps are 10 until 10 or less remains, then it clamps to 1, then goes
                // to 0. For example, 15 becomes 5, then 1, then 0. At 0 it returns without
                // redrawing.
                if (this.host.hintOfs > 10) {
                    this.host.hintOfs -= 10;
                } else if (this.host.hintOfs > 1) {
                    this.host.hintOfs = 1;
                } else if (this.host.hintOfs != 1) {
                    return;
                } else {
                    this.host.hintOfs = 0;
                }
                this.host.updatePageHint(this.host.hintIndex);
                this.host.editor.superInvalidate((int) ((((float) this.host.pageBarRect.left) - scrollX) + this.host.editor.getScrollX()), (int) ((((float) this.host.pageBarRect.top) - scrollY) + this.host.editor.getScrollY()), (int) (((((float) this.host.pageBarRect.right) - scrollX) + this.host.editor.getScrollX()) + 0.5f), (int) (((((float) this.host.pageBarRect.bottom) - scrollY) + this.host.editor.getScrollY()) + 0.5f));
            }
        }
    }
}
