/*
 * On API level 8 and later, hooks the dialog buttons once the dialog is shown, when getButton can
 * return them.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class AliDialogShowListener implements
        DialogInterface.OnShowListener {
    final AliAccountDialog dialog;

    AliDialogShowListener(AliAccountDialog dialog) {
        this.dialog = dialog;
    }

    public final void onShow(DialogInterface dialog) {
        this.dialog.hookButtons();
    }
}
