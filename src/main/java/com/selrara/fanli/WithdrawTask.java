/*
 * Sends the withdrawal request and turns its reply into user feedback. run() calls request(),
 * which reads the sync token under its lock, posts a small binary body and parses the reply into a
 * WithdrawResult. onResult casts it back and, unless the shared OfflineCheckTask was cancelled,
 * shows a toast or a dialog or updates the panel by code and amount.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class WithdrawTask implements Task {
    /**
     * Receives the password from TixianConfirmListener and is written second in the request body.
     */
    final String account;
    final OfflineCheckTask check;
    final Activity activity;
    final FanliPanel panel;

    WithdrawTask(String account, OfflineCheckTask check, Activity activity, FanliPanel panel) {
        this.account = account;
        this.check = check;
        this.activity = activity;
        this.panel = panel;
    }

    /**
     * Local failures get their own codes: 4 when there is no SyncState, and 999 when the token is
     * missing or expired.
     */
    private WithdrawResult request() {
        WithdrawResult r = new WithdrawResult();
        String token;
        SyncState su = SyncState.getInstance();
        if (su == null) {
            r.code = 4;
            return r;
        }
        synchronized (su.lock) {
            token = su.token;
            // 30L keeps the product a long: 30 × 86,400,000 = 2,592,000,000 ms, which would
            // overflow an int, whose maximum is 2,147,483,647.
            if (token == null || su.isExpired(30L * 86400000)) {
                r.code = 999;
                return r;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The body is a leading 0 byte, then the token and the account, each in
            // CommonUtils.writeByteString form.
            out.write(0);
            CommonUtils.writeByteString(out, token);
            CommonUtils.writeByteString(out, account);
        } catch (IOException e) {
        }
        byte[] postBuf = out.toByteArray();
        byte[] ret = HttpClient.post("https://" + AppSettings.defaultHost + "/fanli/tixian.jsp", postBuf, check, new byte[2048]);
        r.code = SyncBase.parseStatus(ret);
        if (r.code == 0) {
            ByteArrayInputStream in = null;
            byte[] ib = new byte[8];
            try {
                in = new ByteArrayInputStream(ret);
                // After the 3 leading bytes come an int amount and a short string message. If
                // parsing throws, the result keeps amount 0 and message null, so onResult shows
                // the account error.
                in.skip(3);
                r.amount = CommonUtils.readInt(in, ib);
                r.message = CommonUtils.readShortString(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return r;

    }

    @Override
    public final Object run() {
        return request();
    }

    @Override
    public final void onResult(Object r) {
        WithdrawResult result = (WithdrawResult) r;
        // A cancelled request shows nothing, whatever the reply was.
        if (check.cancelled) {
            return;
        }
        if (result.code == 995) {
            Toast.makeText(activity, R.string.fanli_pause_tx, Toast.LENGTH_LONG).show();
        } else if (result.code == 996 || result.code == 994) {
            Toast.makeText(activity, activity.getString(R.string.fanli_upgrade).replace("%s", activity.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        } else if (result.code == 993) {// offer to set the Alipay account again
            Activity context = activity;
            NoteRecord state = panel.state;
            View msgView = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
            ((TextView) msgView.findViewById(R.id.title)).setText(R.string.prompt);
            msgView.findViewById(R.id.right_btn).setVisibility(View.GONE);
            // The message fills "%s" with state.author, and the positive button reopens account
            // binding through StartWithdrawListener.
            CommonUtils.createDialogBuilder(context).setCustomTitle(msgView).setMessage(context.getString(R.string.tx_err_2).replace("%s", state.author)).setCancelable(true).setPositiveButton(R.string.fanli_set_ali, new StartWithdrawListener(context, state)).setNegativeButton(android.R.string.cancel, new DismissListener()).show();
        } else if (result.code == 992) {
            Activity context = activity;
            View msgView = ViewInflater.inflate(context, R.layout.dlg_jz);
            msgView.findViewById(R.id.wenan_pan).setVisibility(View.GONE);
            ((TextView) msgView.findViewById(R.id.msg)).setText(R.string.tx_err_3);
            View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
            ((TextView) title.findViewById(R.id.title)).setText(R.string.prompt);
            title.findViewById(R.id.right_btn).setVisibility(View.GONE);
            CommonUtils.createDialogBuilder(context).setCustomTitle(title).setView(msgView).setCancelable(true).setPositiveButton(android.R.string.ok, new OkListener()).show();
        } else if (result.code != 0) {
            Toast.makeText(activity, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
        } else if (result.amount <= 0) {
            RebateHelper.showAliError(activity, panel.state);
        } else {
            // A null message means a plain payout through panel.withdraw. With a message, the
            // amount is added and both are shown, "%1" as the formatted amount and "%2" as the
            // message.
            if (result.message == null) {
                panel.withdraw(result.amount);
            } else {
                panel.addAmount(result.amount);
                DialogUtils.showAlert(activity, R.string.op_ok, activity.getString(R.string.fr_tixian).replace("%1", CommonUtils.formatVersion(result.amount)).replace("%2", result.message));
            }
        }
    }
}
