/*
 * Skip button of the lag dialog. Its click changes no state and only lets the dialog close.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class LagDialogSkipListener implements DialogInterface.OnClickListener {
    final LagDialogClickListener parent;

    LagDialogSkipListener(LagDialogClickListener owner) {
        this.parent = owner;
    }

    @Override 
    public final void onClick(DialogInterface dialog, int which) {
    }
}
