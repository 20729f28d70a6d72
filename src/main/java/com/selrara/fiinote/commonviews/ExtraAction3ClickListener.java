/*
 * Handles a tap on the third action icon in the popup's top row. It reports items.length + 8 to
 * the popup's callback and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ExtraAction3ClickListener implements View.OnClickListener {
    final PopupMenuAdapter adapter;

    ExtraAction3ClickListener(PopupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.callback.callback.onItemClicked(this.adapter.items.length + 8);
        this.adapter.callback.dismiss();
    }
}
