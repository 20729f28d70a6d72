/*
 * Runnable posted after a long swipe on the launch panel. It swaps the left menu to the
 * recent-pages layout, builds that panel, scrolls the menu with the value 250, and redraws both
 * the editor and the menu.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.leftmenu.RecentPagesPanel;
import com.gartabex.freenote.R;

final class DelayedMenuOpener implements Runnable {
    final LeftMenuDragHandle owner;

    DelayedMenuOpener(LeftMenuDragHandle owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.note.scrollView.showLayout(R.layout.nest_menu_recent_layout, false, false, null, false);
        new RecentPagesPanel(owner.note, true);
        owner.scrollMenuTo(250);
        owner.editor.invalidate();
        owner.note.scrollView.invalidate();
    }
}
