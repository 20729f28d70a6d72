/*
 * Runnable that LinkDialog posts to its address field to show the soft keyboard for that field,
 * with no extra flags.
 */
package com.selrara.fiinote.leftmenu;

import com.selrara.fiinote.editor.FiiNote;

final class ShowKeyboardRunnable implements Runnable {
    final LinkDialog dialog;
    final FiiNote note;

    ShowKeyboardRunnable(LinkDialog dialog, FiiNote fiiNote) {
        this.dialog = dialog;
        this.note = fiiNote;
    }

    @Override
    public final void run() {
        this.note.inputMethodManager.showSoftInput(this.dialog.textField, 0);
    }
}
