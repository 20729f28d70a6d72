package com.selrara.fiinote.editor.core;

/**
 * Hides the host's menu controller when run.
 */
final class AddMenuDismissTask implements Runnable {

    final AddMenu menu;

    AddMenuDismissTask(AddMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        menu.host.getMenuController().hide(false);
    }
    
}
