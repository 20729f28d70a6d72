/*
 * Background task used from the notebook browser: run passes the old and new passwords and hint,
 * with the owner's notebook and page list, to NoteRegistry.applyNoteChanges, and onResult clears
 * the image cache, closes the password dialog and refreshes the browser list.
 */
package com.selrara.fiinote.dlg;

import android.widget.Toast;

import com.gartabex.freenote.R;

final class PasswordChangeTask implements Task {
    final PasswordDialog owner;
    final String oldPassword;
    final String password;
    final String hint;

    PasswordChangeTask(PasswordDialog owner, String oldPassword, String password, String hint) {
        super();
        this.owner = owner;
        this.oldPassword = oldPassword;
        this.password = password;
        this.hint = hint;
    }

    @Override
    public final Object run() {
        return com.selrara.fiinote.config.NoteRegistry.applyNoteChanges(owner.activity, owner.profile, owner.pageList, oldPassword, password, hint);
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        com.selrara.fiinote.dispatch.ImageCache.getInstance().clearAll();
        owner.dialog.dismiss();
        ((com.selrara.fiinote.browser.BrowserActivity) owner.activity).refreshList(true, true);
        // A null or false result still closes the dialog; the user is only warned that the change
        // partly succeeded.
        if (success == null || !success.booleanValue()) {
            Toast.makeText(owner.activity, R.string.prompt_part_success, Toast.LENGTH_LONG).show();
        }
    }
}
