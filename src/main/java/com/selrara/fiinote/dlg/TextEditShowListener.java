/*
 * Runs when the text edit dialog is shown on SDK 8 and later, once its buttons exist, to style
 * them and set the OK button's enabled state.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class TextEditShowListener implements DialogInterface.OnShowListener {
    final TextEditDialog owner;

    TextEditShowListener(TextEditDialog textEditDialog) {
        this.owner = textEditDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        owner.updateSaveButton();
    }
}
