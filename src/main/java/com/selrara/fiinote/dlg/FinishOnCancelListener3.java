/*
 * When the register dialog is cancelled while a login or share-in activity hosts it, that activity
 * is finished as well; other hosts stay open.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.LoginActivity;
import com.selrara.fiinote.editor.ShareIn;

final class FinishOnCancelListener3 implements DialogInterface.OnCancelListener {
    final RegisterDialog dialog;

    FinishOnCancelListener3(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.dialog.activity instanceof LoginActivity || this.dialog.activity instanceof ShareIn) {
            this.dialog.activity.finish();
        }
    }
}
