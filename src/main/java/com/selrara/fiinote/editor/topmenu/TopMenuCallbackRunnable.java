/*
 * Starts text entry in the editor; queued by TopMenuController.onMenuClick for the add button once
 * no mode exit or page guard stops it.
 */
package com.selrara.fiinote.editor.topmenu;

final class TopMenuCallbackRunnable implements Runnable {
    final TopMenuController owner;

    TopMenuCallbackRunnable(TopMenuController controller) {
        super();
        owner = controller;
    }

    @Override
    public final void run() {
        owner.editor.addText();
    }

}
