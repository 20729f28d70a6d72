/*
 * Runnable that calls the search window's show with a flag fixed at construction, so the call can
 * be posted and run later.
 */
package com.selrara.fanli;

final class DeferredVisibilityRunnable implements Runnable {
    final SearchWindow owner;
    final boolean flag;

    DeferredVisibilityRunnable(SearchWindow sw, boolean f) {
        owner = sw;
        flag = f;
    }

    @Override
    public final void run() {
        owner.show(flag);
    }
}
