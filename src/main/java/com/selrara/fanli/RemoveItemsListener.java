/*
 * Click handler that empties the images container and then rebuilds the detail images for its item
 * through expandDetailImages.
 */
package com.selrara.fanli;

import android.view.View;

final class RemoveItemsListener implements View.OnClickListener {
    final SearchWindow owner;
    final RebateItem item;

    RemoveItemsListener(SearchWindow sw, RebateItem ri) {
        owner = sw;
        item = ri;
    }

    @Override
    public void onClick(View v) {
        owner.imagesContainer.removeAllViews();
        SearchWindow.expandDetailImages(owner, item);
    }
}
