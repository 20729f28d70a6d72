/*
 * Keeps the caret's active and enabled flags for CaretDrawer; activate() sets active to true, and
 * no method here resets it.
 */
package com.selrara.fiinote.caret;

import com.selrara.fiinote.editor.FiiNote;

public final class DefaultCaretState implements CaretState {
    private static boolean initialized = false;
    private CaretDrawer caret;
    private boolean enabledFlag = true;
    private boolean active = false;
    /**
     * Starts false; CaretDrawer's updatePosition hides the caret while isEnabled returns false.
     */
    private boolean enabled = false;
    private FiiNote note;
    public int prev = -1;

    public DefaultCaretState(FiiNote editor, CaretDrawer caretDrawer) {
        this.note = editor;
        this.caret = caretDrawer;
    }

    @Override
    public final void activate() {
        this.active = true;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }
}
