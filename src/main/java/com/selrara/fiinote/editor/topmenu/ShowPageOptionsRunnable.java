/*
 * Opens the password dialog for the open page from the page menu's lock icon, after the save step
 * queued by PageMenuCallback. An encoded page gets PasswordDialog2 and a plain page gets
 * PasswordDialog. Nothing opens when no page is loaded.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.PasswordDialog;
import com.selrara.fiinote.dlg.PasswordDialog2;

final class ShowPageOptionsRunnable implements Runnable {
    final PageMenuCallback owner;

    ShowPageOptionsRunnable(PageMenuCallback callback) {
        super();
        owner = callback;
    }

    @Override
    public final void run() {
        if (AppSettings.editorState != null) {
            if (AppSettings.editorState.encoded) {
                new PasswordDialog2(owner.owner.editor, null, null, true).show();
            } else {
                new PasswordDialog(owner.owner.editor, null, null, false).show();
            }
        }
    }

}
