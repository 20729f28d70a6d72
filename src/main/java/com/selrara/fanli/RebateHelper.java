/*
 * Holds the entry checks for a withdrawal from the rebate panel and the shared error dialog for an
 * account that can't be used. checkWithdraw walks the sync state and panel.state in order: a
 * missing sync instance stops silently, a missing token asks to link an account, and a missing
 * title asks to bind one. A non-positive height either shows the error or asks for the password.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class RebateHelper {

    public static void checkWithdraw(Activity activity, FanliPanel panel) {
        SyncState su = SyncState.getInstance();
        if (su == null) {
            return;
        }
        if (su.token == null) {
            LinkAccountDialog.show(activity, 5);
            return;
        }
        // When getHeight() is positive, none of these branches runs and nothing is shown.
        if (panel.state.getTitle() == null) {
            AliAccountDialog.showBindDialog(activity, panel);
        } else if (panel.state.getHeight() <= 0) {
            // For example, colorId 60 plus flag 30 is 90, which is below 100 and goes to the error
            // dialog.
            if ((panel.state.colorId + panel.state.getFlag()) < 100) {
                showAliError(activity, panel.state);
            } else {
                PasswordDialog pd = new PasswordDialog(activity, panel, new WithdrawConfirmCallback(activity, panel), true);
                pd.show2();
            }
        }
    }

    /**
     * WithdrawTask reuses this when a success reply carries an amount of 0 or less; the positive
     * button goes on to BindAliListener.
     */
    static void showAliError(Context context, NoteRecord state) {
        View msgView = ViewInflater.inflate(context, R.layout.dlg_jz);
        msgView.findViewById(R.id.wenan_pan).setVisibility(View.GONE);
        ((TextView) msgView.findViewById(R.id.msg)).setText(R.string.tx_rule);
        View ttl = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
        ((TextView) ttl.findViewById(R.id.title)).setText(R.string.tx_err);
        ttl.findViewById(R.id.right_btn).setVisibility(View.GONE);
        CommonUtils.createDialogBuilder(context).setCustomTitle(ttl).setView(msgView).setCancelable(true).setPositiveButton(R.string.fanli_jz, new BindAliListener(context, state)).setNegativeButton(android.R.string.cancel, new NoopListener()).show();
    }
}
