package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Puts back the text size a pinch has just changed: measureText recorded the old size as the last
 * undo step, so the prompt closes and that step is undone.
 */
final class TemplateUndoListener implements View.OnClickListener {
    final Editor editor;

    TemplateUndoListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        ((FiiNote) this.editor.host).tipBar.dismiss();
        this.editor.host.getUndoManager().undo();
    }
}
