/*
 * Decides whether a view passes, given an immed flag; the filters here return true to let the view
 * through.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

public interface ViewFilter {
    boolean filter(View v, boolean immed);
}
