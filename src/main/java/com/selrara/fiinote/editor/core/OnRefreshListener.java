package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.LongPressCallback;

/**
 * A long-press callback that only ends the scroll bar's drag.
 */
final class OnRefreshListener implements LongPressCallback {

    final EditorScrollBar scrollBar;

    OnRefreshListener(EditorScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void onLongPress() {
        scrollBar.endDrag();
    }
}
