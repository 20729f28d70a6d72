/*
 * Background task that the password dialog in the browser runs through TaskProgressDialog. run()
 * passes the activity, page, items and password to NoteRegistry.renameNotes, and onResult
 * interprets the returned string. A null result dismisses the dialog and refreshes the list; any
 * other result keeps the dialog open for a retry. The image cache is cleared in both cases.
 */
package com.selrara.fiinote.dlg;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dispatch.ImageCache;

final class PageLoadTask implements Task {
    final PasswordDialog2 dialog;
    final String password;

    PageLoadTask(PasswordDialog2 dialog, String password) {
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public final Object run() {
        return NoteRegistry.renameNotes(dialog.activity, dialog.page, dialog.items, password);
    }

    @Override
    public final void onResult(Object result) {
        String errorMsg = (String) result;
        ImageCache.getInstance().clearAll();
        if (errorMsg == null) {
            dialog.dialog.dismiss();
            ((BrowserActivity) dialog.activity).refreshList(true, true);
        } else {
            // An empty message hides the hint view; any other text is shown as the password hint.
            dialog.showHint(errorMsg.length() == 0 ? null : errorMsg);
            dialog.showInvalid();
        }
    }
}
