/*
 * Opens the editor's revision history; it is queued by the page menu's revision-history row
 * through CommonUtils.saveAndRun.
 */
package com.selrara.fiinote.editor.topmenu;

final class RefreshRunnable implements Runnable {
    final PageMenuCallback owner;

    RefreshRunnable(PageMenuCallback callback) {
        super();
        owner = callback;
    }

    @Override
    public final void run() {
        owner.owner.editor.showRevisionHistory();
    }

}
