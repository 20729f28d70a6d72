/*
 * A filter that tells its ScrollFrameLayout the content was opened and always lets the view pass.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ScrollCancelFilter implements ViewFilter {
    final ScrollFrameLayout layout;
    ScrollCancelFilter(ScrollFrameLayout layout) {
        this.layout = layout;
    }
    @Override
    public boolean filter(View v, boolean immed) {
        layout.onContentOpened();
        return true;
    }
}
