/*
 * Runnable that asks the browser's category manager to hide its bar, passing true.
 */
package com.selrara.fiinote.browser;

final class ReloadTask implements Runnable {
    final BrowserActivity activity;

    ReloadTask(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.categoryManager.hideBar(true);
    }
}
