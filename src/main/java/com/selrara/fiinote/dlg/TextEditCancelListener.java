/*
 * Cancel button of the text edit dialog. It hides the soft keyboard for the edit field, then
 * cancels the dialog, which reaches TextEditDismissCancelListener. The owner field is stored but
 * not read here.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.CommonUtils;

final class TextEditCancelListener implements DialogInterface.OnClickListener {
    final TextEditDialog owner;
    final EditText text;

    TextEditCancelListener(TextEditDialog textEditDialog, EditText editText) {
        this.owner = textEditDialog;
        this.text = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CommonUtils.hideKeyboard(text);
        dialog.cancel();
    }
}
