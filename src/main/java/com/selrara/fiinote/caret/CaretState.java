/*
 * Caret state contract: activation plus active and enabled queries, read by CaretDrawer.
 */
package com.selrara.fiinote.caret;

public interface CaretState {
    void activate();

    boolean isActive();

    boolean isEnabled();
}
