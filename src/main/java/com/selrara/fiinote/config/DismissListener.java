/*
 * Click handler that only cancels the dialog it belongs to.
 */
package com.selrara.fiinote.config;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
