/*
 * On click, tries the item's key as a link. If openLink returns false, it flips the expansion of
 * the FolderRowView given at construction, not that of the clicked view.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;

final class ToggleItemClickListener implements View.OnClickListener {
    final CategoryView outer;
    final NotebookManager item;
    final Item entry;
    final FolderRowView toggle;

    ToggleItemClickListener(CategoryView outer, NotebookManager item, Item entry, FolderRowView toggle) {
        this.outer = outer;
        this.item = item;
        this.entry = entry;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View v) {
        if (!LinkStore.openLink(outer.host.activity, this.item.getPrefix() + this.entry.path))
            this.toggle.setExpanded(!this.toggle.isExpanded());
    }
}
