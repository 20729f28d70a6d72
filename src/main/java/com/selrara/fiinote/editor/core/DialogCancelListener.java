/*
 * Click handler that only cancels its dialog; cancelling, unlike dismissing, also runs any
 * OnCancelListener set on that dialog.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class DialogCancelListener
        implements DialogInterface.OnClickListener {

    final ItemSelectionHandler owner;

    DialogCancelListener(ItemSelectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
