package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.LongPressCallback;

/**
 * A long-press callback that scrolls the editor one page down.
 */
final class OnRefreshListener implements LongPressCallback {

    final EditorScrollBar scrollBar;

    OnRefreshListener(EditorScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void onLongPress() {
        scrollBar.scrollPageDown();
    }
}
