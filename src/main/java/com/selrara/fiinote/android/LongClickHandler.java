/*
 * Long-click listener that returns true for every long click, so the event counts as handled.
 */
package com.selrara.fiinote.android;

import android.view.View;

final class LongClickHandler implements View.OnLongClickListener {
    final FiiEditText text;

    LongClickHandler(final FiiEditText text) {
        this.text = text;
    }

    @Override
    public final boolean onLongClick(final View v) {
        return true;
    }
}
