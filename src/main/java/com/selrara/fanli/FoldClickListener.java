/*
 * Expands a grouped grid entry in place: the entry at position is removed, its children are
 * inserted at that index, and the grid redraws. For [A, G(x, y), B] at position 1 the list becomes
 * [A, x, y, B].
 */
package com.selrara.fanli;

import android.view.View;

final class FoldClickListener implements View.OnClickListener {
    final int position;
    final TileGridAdapter adapter;

    FoldClickListener(TileGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        RebateItem item = this.adapter.owner.items.remove(this.position);
        // A null entry is simply removed, and nothing is inserted.
        if (item != null)
            this.adapter.owner.items.addAll(this.position, item.children);
        this.adapter.notifyDataSetChanged();
    }
}
