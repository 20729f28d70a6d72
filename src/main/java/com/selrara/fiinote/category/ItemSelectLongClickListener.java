/*
 * Runs the same long-click flow as ItemMenuLongClickListener. A key built from the notebook prefix
 * and the entry path is tried as a link first; otherwise it is shown in the host and given a
 * context menu.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;

/**
 * Like ItemMenuLongClickListener, but showCategoryAt gets false as its third argument instead of true.
 */
final class ItemSelectLongClickListener implements View.OnLongClickListener {
    final CategoryView outer;
    final NotebookManager item;
    final Item entry;

    ItemSelectLongClickListener(CategoryView outer, NotebookManager item, Item entry) {
        this.outer = outer;
        this.item = item;
        this.entry = entry;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (!LinkStore.openLink(outer.host.activity, this.item.getPrefix() + this.entry.path)) {
            outer.host.showCategoryAt(this.item.getPrefix() + this.entry.path, false, false, Integer.MAX_VALUE);
            // Set after showCategoryAt and before openContextMenu, so the menu opens with this key
            // already stored.
            outer.host.extraKey = this.item.getPrefix() + this.entry.path;
            outer.host.activity.openContextMenu(outer.host.categoryMask);
        }
        // Always true, which consumes the long press even when the link path was taken.
        return true;
    }
}
