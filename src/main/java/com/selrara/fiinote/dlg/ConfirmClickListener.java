/*
 * Clears the register dialog's inputs, dismisses it, and opens the link-account dialog in its
 * place with the same activity, type and callback.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final RegisterDialog dialog;

    ConfirmClickListener(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.resetInputs();
        dialog.dialog.dismiss();
        LinkAccountDialog.showWithExtra(dialog.activity, dialog.type, dialog.callback);
    }
}
