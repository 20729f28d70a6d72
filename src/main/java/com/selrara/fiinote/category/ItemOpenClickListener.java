package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;

/**
 * Click handler for a category item row: the item's prefix joined to its path is tried as a link
 * first, and only if no link opens is it opened as a page.
 */
final class ItemOpenClickListener implements View.OnClickListener {
    final CategoryView outer;
    final NotebookManager item;
    final Item entry;

    ItemOpenClickListener(CategoryView outer, NotebookManager item, Item entry) {
        this.outer = outer;
        this.item = item;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        // showCategoryAt gets 120 as its last argument here, while the long-click listeners pass
        // Integer.MAX_VALUE for the same key.
        if (!LinkStore.openLink(outer.host.activity, this.item.getPrefix() + this.entry.path))
            outer.host.showCategoryAt(this.item.getPrefix() + this.entry.path, false, true, 120);
    }
}
