package com.selrara.fiinote.editor.core;

/**
 * The add menu's Add location row: picks a place to link in the page (request 68).
 */
final class AddMenuDismissTask implements Runnable {

    final AddMenu menu;

    AddMenuDismissTask(AddMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        menu.host.getEditState().openPlacePicker(false);
    }
    
}
