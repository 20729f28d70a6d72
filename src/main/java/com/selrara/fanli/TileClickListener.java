/*
 * Click handler on a plain grid tile; it passes the tile's index in the window's items list to
 * SearchWindow.showItemDetail.
 */
package com.selrara.fanli;

import android.view.View;

final class TileClickListener implements View.OnClickListener {
    final int _index;
    final TileGridAdapter adapter;

    TileClickListener(TileGridAdapter adapter, int dataIndex) {
        this.adapter = adapter;
        this._index = dataIndex;
    }

    public final void onClick(View v) {
        SearchWindow.showItemDetail(this.adapter.owner, this._index);
    }
}
