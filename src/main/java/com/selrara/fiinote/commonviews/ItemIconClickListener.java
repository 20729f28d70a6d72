/*
 * Handles a tap on the icon beside a marked popup row. It maps the row to a code past the end of
 * the item list and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ItemIconClickListener implements View.OnClickListener {
    final int position;
    final PopupMenuAdapter adapter;

    ItemIconClickListener(PopupMenuAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The six marked slots map, in this order, to items.length through items.length + 5. For
        // example, with 4 items a tap on the altIndex row reports 5. A row that matches no slot
        // reports nothing.
        if (this.position == this.adapter.selectedIndex) {
            this.adapter.callback.callback.onItemClicked(this.adapter.items.length);
        } else if (this.position == this.adapter.altIndex) {
            this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 1);
        } else if (this.position == this.adapter.thirdIndex) {
            this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 2);
        } else if (this.position == this.adapter.fourthIndex) {
            this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 3);
        } else if (this.position == this.adapter.fifthIndex) {
            this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 4);
        } else if (this.position == this.adapter.sixthIndex) {
            this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 5);
        }
        // Closes the popup in every case, unlike the text-area listener, which lets the callback
        // keep it open.
        this.adapter.callback.dismiss();
    }
}
