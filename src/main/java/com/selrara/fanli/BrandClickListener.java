/*
 * Click handler holding a search window and a key; on click it asks the window's picture view to
 * load images for that key.
 */
package com.selrara.fanli;

import android.view.View;

final class BrandClickListener implements View.OnClickListener {
    final SearchWindow owner;
    final String key;

    BrandClickListener(SearchWindow sw, String k) {
        owner = sw;
        key = k;
    }

    @Override
    public void onClick(View v) {
        owner.picView.loadImages(owner.imageLoader, owner.loadedUrls, key);
    }
}
