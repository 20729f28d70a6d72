/*
 * Handles a tap on the first of the three action icons in the popup's top row. It reports index
 * items.length + 6 to the popup's callback and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ExtraAction1ClickListener implements View.OnClickListener {
    final PopupMenuAdapter adapter;

    ExtraAction1ClickListener(PopupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 6);
        this.adapter.callback.dismiss();
    }
}
