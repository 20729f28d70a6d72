/*
 * Stop test for sync steps; isCancelled defaults to the same answer as isBlocked.
 */
package com.selrara.fiinote.net;

public interface SyncCheck {
    boolean isBlocked();

    default boolean isCancelled() {
        return isBlocked();
    }
}
