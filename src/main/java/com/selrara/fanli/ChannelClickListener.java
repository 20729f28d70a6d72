/*
 * Click listener that has the search window's picture view load images for the key it was built
 * with.
 */
package com.selrara.fanli;

import android.view.View;

final class ChannelClickListener implements View.OnClickListener {
    final SearchWindow owner;
    final String key;

    ChannelClickListener(SearchWindow sw, String k) {
        owner = sw;
        key = k;
    }

    @Override
    public void onClick(View v) {
        owner.picView.loadImages(owner.imageLoader, owner.loadedUrls, key);
    }
}
