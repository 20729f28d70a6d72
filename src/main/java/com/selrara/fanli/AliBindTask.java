/*
 * Sends the entered account and name to the server's setaliuid endpoint and applies the outcome.
 * fetchBindResult collects the session token and payload, builds the request body and turns the
 * reply into a status code. onResult maps 999 to a sign-in prompt, any other non-zero code to a
 * network error toast, and 0 to success. On success it closes the owner dialog and saves the pair.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.widget.Toast;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class AliBindTask implements Task {
    final AliAccountDialog owner;
    final String account;
    final String name;
    /**
     * Shared with AliProgressCancelListener; it is passed to the HTTP call and checked before any
     * result is applied.
     */
    final OfflineCheckTask cancelFlag;

    AliBindTask(AliAccountDialog aliDialog, String account, String name, OfflineCheckTask cancelFlag) {
        this.owner = aliDialog;
        this.account = account;
        this.name = name;
        this.cancelFlag = cancelFlag;
    }

    private Integer fetchBindResult() {
        SyncState syncState = SyncState.getInstance();
        if (syncState == null)
            return 4;
        String token, payload;
        // Token and payload are read together under the lock so both come from the same session.
        // The L suffix in the expiry check matters: 30 × 86,400,000 ms is 2,592,000,000, which is
        // beyond int range.
        synchronized (syncState.lock) {
            token = syncState.token;
            payload = syncState.getPayload();
            // 999 asks the user to sign in again (no token or session older than 30 days).
            if (token == null || syncState.isExpired(30L * 86400000L))
                return 999;
        }
        // Request body: one 0 byte, then the token, the payload and "account|name", each written
        // by writeByteString.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            buf.write(0);
            CommonUtils.writeByteString(buf, token);
            CommonUtils.writeByteString(buf, payload);
            CommonUtils.writeByteString(buf, account + "|" + name);
        } catch (IOException ex) {
        }
        byte[] post_buf = new byte[2048];
        // The reply is read into a 2048-byte buffer, and parseStatus turns it into the integer
        // code that onResult checks.
        return SyncBase.parseStatus(HttpClient.post("https://" + AppSettings.defaultHost + "/fanli/setaliuid.jsp", buf.toByteArray(),
                cancelFlag, post_buf));
    }

    @Override
    public final Object run() {
        return fetchBindResult();
    }

    @Override
    public final void onResult(Object result) {
        Integer resultCode = (Integer) result;
        // After a cancel the result is dropped completely, even a success.
        if (!cancelFlag.cancelled) {
            if (resultCode.intValue() == 999) {
                LinkAccountDialog.show(owner.activity, 5);
            } else if (resultCode.intValue() != 0) {
                Toast.makeText(owner.activity, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
            } else {
                owner.dialog.dismiss();
                // Saved in the same "account|name" form the dialog constructor parses, so the next
                // opening shows it as hints.
                owner.bindInfo.setTitle(account + "|" + name);
                // In the success text, "****" is replaced by the account and the name joined by a
                // space.
                DialogUtils.showAlert(owner.activity, R.string.op_ok,
                        owner.activity.getString(R.string.fr_set_ali).replace("****", account + " " + name));
            }
        }
    }
}
