/*
 * Cancel listener that, only when built with resetOnCancel true, clears the editor UI a dialog
 * left open: it hides the host's command bar, dismisses its popup menu and, while the host is in
 * mode 4, calls setMode with the host's pending item.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class ResetOnCancelListener
        implements DialogInterface.OnCancelListener {

    final ItemSelectionHandler owner;
    final boolean resetOnCancel;

    ResetOnCancelListener(ItemSelectionHandler owner, boolean resetOnCancel) {
        this.owner = owner;
        this.resetOnCancel = resetOnCancel;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (resetOnCancel) {
            owner.noteHost.commandBar.hide();
            owner.noteHost.popupMenu.dismiss();
            if (owner.noteHost.mode == 4) {
                owner.noteHost.setMode(owner.noteHost.pendingItem, false);
            }
        }
    }

}
