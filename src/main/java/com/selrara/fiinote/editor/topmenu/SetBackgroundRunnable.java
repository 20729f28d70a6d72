/*
 * Puts the page-menu button back on its normal background; showPageMenu posts it to that button
 * once the menu hint is marked seen.
 */
package com.selrara.fiinote.editor.topmenu;

import com.gartabex.freenote.R;

final class SetBackgroundRunnable implements Runnable {
    final TopMenuController owner;

    SetBackgroundRunnable(TopMenuController controller) {
        super();
        owner = controller;
    }

    @Override
    public final void run() {
        owner.menuOther.setBackgroundResource(R.drawable.menu_background);
    }

}
