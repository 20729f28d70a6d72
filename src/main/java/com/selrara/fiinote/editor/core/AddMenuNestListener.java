package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

/**
 * Close action of the background menu opened from the add menu. Unlike the way back from the skin
 * menu, there is no menu to return to, so the menu closes and the page is redrawn under its
 * background.
 */
final class AddMenuNestListener implements ViewFilter {
    final AddMenu menu;

    AddMenuNestListener(AddMenu menu) {
        this.menu = menu;
    }

    @Override
    public final boolean filter(View view, boolean immed) {
        this.menu.host.getEditor().invalidate();
        return true;
    }
}
