/*
 * Listener given to the builder for the Cancel button; its body is empty, and hookButtons then
 * routes clicks to AliCancelListener.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class AliNegativeListener implements DialogInterface.OnClickListener {
    final AliAccountDialog dialog;

    AliNegativeListener(AliAccountDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
