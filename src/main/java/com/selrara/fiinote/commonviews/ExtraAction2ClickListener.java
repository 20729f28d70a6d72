/*
 * Handles a tap on the second of the three action icons in the popup's top row. It reports
 * items.length + 7 to the callback, so four items give 11, and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ExtraAction2ClickListener implements View.OnClickListener {
    final PopupMenuAdapter adapter;

    ExtraAction2ClickListener(PopupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 7);
        this.adapter.callback.dismiss();
    }
}
