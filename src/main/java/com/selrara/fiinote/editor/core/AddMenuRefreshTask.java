package com.selrara.fiinote.editor.core;

/**
 * The add menu's map icon: picks a place to link in the page for navigation (request 69).
 */
final class AddMenuRefreshTask implements Runnable {
    final AddMenu menu;

    AddMenuRefreshTask(AddMenu owner) {
        this.menu = owner;
    }

    @Override
    public final void run() {
        this.menu.host.getEditState().openPlacePicker(true);
    }
}
