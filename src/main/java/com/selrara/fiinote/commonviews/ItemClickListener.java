/*
 * Handles a tap on the text area of a marked popup row by reporting the row position to the
 * popup's callback.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final int position;
    final PopupMenuAdapter adapter;

    ItemClickListener(PopupMenuAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // With no callback the popup closes at once; otherwise it closes only when onItemClicked
        // returns true, so the handler can keep it open.
        if (this.adapter.callback.callback == null || this.adapter.callback.callback.onItemClicked(this.position)) {
            this.adapter.callback.dismiss();
        }
    }
}
