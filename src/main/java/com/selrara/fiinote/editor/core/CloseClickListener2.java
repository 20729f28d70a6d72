/*
 * Dismisses the menu only when its current mode is 16, then always hides the command bar; the host
 * must be a FiiNote for the cast to succeed.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class CloseClickListener2 implements View.OnClickListener {
    final Editor editor;

    CloseClickListener2(Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        if(this.editor.host.menuManager().currentMode() == 16) {
            this.editor.host.menuManager().dismiss();
        }

        ((FiiNote) this.editor.host).commandBar.hide(0);
    }
}
