/*
 * A filter that hides the keyboard for the view, then defers to a ViewFilter stored as the view's
 * tag, passing immed along. Views without such a tag pass.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class TagDispatchFilter implements ViewFilter {
    final ScrollFrameLayout layout;
    TagDispatchFilter(ScrollFrameLayout layout) {
        this.layout = layout;
    }
    @Override
    public boolean filter(View v, boolean immed) {
        // The keyboard is hidden before delegating, whatever the tag's filter then decides.
        CommonUtils.hideKeyboard(v);
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewFilter) {
            return ((ViewFilter)tag).filter(v, immed);
        } else {
            return true;
        }
    }
}
