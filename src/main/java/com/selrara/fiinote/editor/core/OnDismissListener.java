package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.LongPressCallback;

/**
 * A long-press callback that scrolls the editor one page up.
 */
final class OnDismissListener implements LongPressCallback {

    final EditorScrollBar scrollBar;

    OnDismissListener(EditorScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void onLongPress() {
        scrollBar.scrollPageUp();
    }
}
