/*
 * On click, opens the item's key (notebook prefix plus entry path) as a link. When openLink
 * returns false, it shows the key in the host with 120 as the last argument, as
 * ItemOpenClickListener does.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;

final class ItemTapClickListener implements View.OnClickListener {
    final CategoryView outer;
    final NotebookManager item;
    final Item entry;

    ItemTapClickListener(CategoryView outer, NotebookManager item, Item entry) {
        this.outer = outer;
        this.item = item;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        if (!LinkStore.openLink(outer.host.activity, this.item.getPrefix() + this.entry.path))
            outer.host.showCategoryAt(this.item.getPrefix() + this.entry.path, false, true, 120);
    }
}
