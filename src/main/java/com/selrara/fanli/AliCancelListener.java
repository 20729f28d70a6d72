/*
 * Click handler that hookButtons puts on the dialog's Cancel button; it hides the keyboard, then
 * dismisses the dialog.
 */
package com.selrara.fanli;

import android.view.View;

final class AliCancelListener implements View.OnClickListener {
    final AliAccountDialog dialog;

    AliCancelListener(AliAccountDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.clearInputs();
        dialog.dialog.dismiss();
    }
}
