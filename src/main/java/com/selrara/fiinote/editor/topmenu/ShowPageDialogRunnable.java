/*
 * Opens the account-link dialog with argument 0. The page menu's synchronize row queues it through
 * CommonUtils.saveAndRun.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.dlg.LinkAccountDialog;

final class ShowPageDialogRunnable implements Runnable {
    final PageMenuCallback owner;

    ShowPageDialogRunnable(PageMenuCallback callback) {
        super();
        owner = callback;
    }

    @Override
    public final void run() {
        LinkAccountDialog.show(owner.owner.editor, 0);
    }

}
