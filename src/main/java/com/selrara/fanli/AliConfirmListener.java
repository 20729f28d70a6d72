/*
 * Click handler that hookButtons puts on the dialog's OK button; it forwards every press to
 * submit.
 */
package com.selrara.fanli;

import android.view.View;

final class AliConfirmListener implements View.OnClickListener {
    final AliAccountDialog dialog;

    AliConfirmListener(AliAccountDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.submit();
    }
}
