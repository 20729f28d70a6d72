/*
 * Click handler that opens the item's short URL through RebateDialog.openByType, keyed by the item
 * type; a null or empty short URL does nothing.
 */
package com.selrara.fanli;

import android.view.View;

final class OpenItemLinkListener implements View.OnClickListener {

    final SearchWindow owner;
    final RebateItem item;

    OpenItemLinkListener(SearchWindow sw, RebateItem ri) {
        owner = sw;
        item = ri;
    }

    @Override
    public void onClick(View v) {
        if (item.shortUrl != null && item.shortUrl.length() > 0) {
            RebateDialog.openByType(owner.activity, item.type, item.shortUrl);
        }
    }
}
