/*
 * Login task for the register dialog. run opens the remote account through the sync thread with
 * the captured credentials and shared state. onResult then handles the returned LoginResult. A
 * result is ignored once the shared state is marked cancelled. Status 0 with a sync state present
 * dismisses the dialog and applies the account; any other status is shown as an error.
 */
package com.selrara.fiinote.dlg;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.sync.LoginResult;

final class LoginTask implements Task {
    final RegisterDialog dialog;
    final int mode;
    final String userName;
    final String password;
    final String serverUrl;
    final boolean remember;
    final OfflineCheckTask state;

    LoginTask(RegisterDialog dialog, int mode, String userName, String password, String serverUrl, boolean remember, OfflineCheckTask state) {
        this.dialog = dialog;
        this.mode = mode;
        this.userName = userName;
        this.password = password;
        this.serverUrl = serverUrl;
        this.remember = remember;
        this.state = state;
    }

    @Override
    public final Object run() {
        return SyncThread.getInstance().openRemote(mode, userName, password, serverUrl, remember, state);
    }

    @Override
    public final void onResult(Object result) {
        // This assumes run returned a LoginResult; any other type throws ClassCastException here.
        LoginResult loginResult = (LoginResult) result;
        if (!state.cancelled) {
            if (loginResult.status == 0) {
                SyncState sync = SyncState.getInstance();
                // A successful login with no sync state available is reported as error code 4
                // instead of being applied.
                if (sync == null) {
                    dialog.showError(4);
                } else {
                    dialog.dialog.dismiss();
                    LinkAccountDialog.applyAccount(dialog.activity, sync, loginResult, dialog.type, dialog.callback);
                }
            } else {
                dialog.showError(loginResult.status);
            }
        }
    }
}
