/*
 * On long click, tries the item's key, the notebook prefix plus the entry path, as a link. If that
 * does not open, it shows the key in the host and opens the category context menu for it.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;

final class ItemMenuLongClickListener implements View.OnLongClickListener {
    final CategoryView outer;
    final NotebookManager item;
    final Item entry;

    ItemMenuLongClickListener(CategoryView outer, NotebookManager item, Item entry) {
        this.outer = outer;
        this.item = item;
        this.entry = entry;
    }

    @Override
    public final boolean onLongClick(View v) {
        // When openLink returns true, the host is left untouched.
        if (!LinkStore.openLink(outer.host.activity, this.item.getPrefix() + this.entry.path)) {
            outer.host.showCategoryAt(this.item.getPrefix() + this.entry.path, false, true, Integer.MAX_VALUE);
            // extraKey has to be set before openContextMenu so that the menu handler sees this
            // item's key.
            outer.host.extraKey = this.item.getPrefix() + this.entry.path;
            outer.host.activity.openContextMenu(outer.host.categoryMask);
        }
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
