/*
 * Finishes the editor's host activity when the attached dialog is cancelled; the host must be an
 * Activity or the cast fails.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final Editor editor;

    FinishOnCancelListener(Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ((Activity)this.editor.host).finish();
    }
}
