/*
 * Click listener that passes its fixed key, with the window's image loader and loaded-URL set, to
 * the picture view's loadImages.
 */
package com.selrara.fanli;

import android.view.View;

final class CategoryClickListener implements View.OnClickListener {
    final SearchWindow owner;
    final String key;

    CategoryClickListener(SearchWindow sw, String k) {
        owner = sw;
        key = k;
    }

    @Override
    public void onClick(View v) {
        owner.picView.loadImages(owner.imageLoader, owner.loadedUrls, key);
    }
}
