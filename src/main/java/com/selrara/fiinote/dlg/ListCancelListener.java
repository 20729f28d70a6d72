/*
 * Cancel button of the list dialog. It hides the soft keyboard tied to the edit field, then
 * cancels the dialog, which reaches its no-op cancel listener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.CommonUtils;

final class ListCancelListener implements DialogInterface.OnClickListener {
    final EditText text;

    ListCancelListener(EditText editText) {
        this.text = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CommonUtils.hideKeyboard(text);
        dialog.cancel();
    }
}
