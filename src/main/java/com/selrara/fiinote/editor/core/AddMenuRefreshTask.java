package com.selrara.fiinote.editor.core;

/**
 * Refreshes the host toolbar when run.
 */
final class AddMenuRefreshTask implements Runnable {
    final AddMenu menu;

    AddMenuRefreshTask(AddMenu owner) {
        this.menu = owner;
    }

    @Override
    public final void run() {
        this.menu.host.getToolbar().update();
    }
}
