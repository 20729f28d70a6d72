/*
 * Runs only when RebateDialog is cancelled, never on dismiss(). If the dialog belongs to a ShareIn
 * activity, that activity is finished as well.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ResultCancelListener implements DialogInterface.OnCancelListener {
    final RebateDialog owner;

    ResultCancelListener(RebateDialog f) {
        owner = f;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.activity instanceof ShareIn) {
            ShareIn.class.cast(owner.activity).finish();
        }
    }
}
