/*
 * Handles a tap in a choice dialog: any item index above zero goes to the owner's arrangeInGrid
 * with the saveOnChoose flag, and the dialog is always cancelled afterwards.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class ChoiceClickListener
        implements DialogInterface.OnClickListener {

    final ItemSelectionHandler owner;
    final boolean saveOnChoose;

    ChoiceClickListener(ItemSelectionHandler owner, boolean saveOnChoose) {
        this.owner = owner;
        this.saveOnChoose = saveOnChoose;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which > 0) {
            owner.arrangeInGrid(which, saveOnChoose);
        }
        dialog.cancel();
    }

}
