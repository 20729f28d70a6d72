/*
 * Forwards a click on the view it is attached to straight to the register dialog's submit step.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class ButtonActionListener implements View.OnClickListener {
    final RegisterDialog dialog;

    ButtonActionListener(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.submit();
    }
}
