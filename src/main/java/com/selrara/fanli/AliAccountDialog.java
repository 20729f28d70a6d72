/*
 * Builds and runs a dialog where the user enters an account and a name to bind. The pair is kept
 * in a NoteRecord's title as "account|name". showBindDialog decides whether to open the dialog at
 * once, open it after a password prompt, or send the user to sign in. The constructor turns any
 * stored pair into field hints, display attaches the button hooks once the dialog is on screen,
 * and submit checks the fields and hands a valid pair to AliBindTask behind a progress dialog. The
 * dialog stays open until that task reports success or the user presses Cancel.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class AliAccountDialog {
    /**
     * Created in the constructor and shown by display; AliCancelListener and a successful
     * AliBindTask dismiss it.
     */
    AlertDialog dialog;
    /**
     * Record whose title holds the stored pair; submit reads it, and AliBindTask writes the new
     * pair back on success.
     */
    NoteRecord bindInfo;
    public final Activity activity;

    private EditText nameInput;
    private EditText accountInput;


    public AliAccountDialog(Activity activity, NoteRecord n) {
        bindInfo = n;
        this.activity = activity;
        String aAccount = null;
        String aBind = null;
        // The stored value has the form "account|name".
        if (n.getTitle() != null) {
            // With no '|', the whole title goes to aBind and aAccount stays null; for "a|b", aBind
            // is "a" and aAccount is "b".
            int idx = n.getTitle().indexOf('|');
            if (idx == -1)
                aBind = n.getTitle();
            else {
                aBind = n.getTitle().substring(0, idx);
                aAccount = n.getTitle().substring(idx + 1);
            }
        }


        View titleView = ViewInflater.inflate(this.activity, R.layout.dlg_move_to_title);
        ((TextView) titleView.findViewById(R.id.title)).setText(R.string.fanli_set_ali);
        titleView.findViewById(R.id.right_btn).setVisibility(View.GONE);

        View inputView = ViewInflater.inflate(activity, R.layout.dlg_set_ali);
        // The explanatory message shows only when nothing is stored yet.
        inputView.findViewById(R.id.ali_set_msg).setVisibility((aBind == null) ? View.VISIBLE : View.GONE);
        accountInput = (EditText) inputView.findViewById(R.id.aliaccount);
        nameInput = (EditText) inputView.findViewById(R.id.aliname);

        if (aBind == null) {
            accountInput.setHint(R.string.ali_account_hint);
            nameInput.setHint(R.string.ali_name);
            accountInput.setText("");
            nameInput.setText("");
        } else {
            // A stored pair appears only as hints, and both fields start empty, so pressing OK
            // without typing keeps the stored pair (see submit).
            accountInput.setHint(aBind);
            nameInput.setHint(aAccount);
            accountInput.setText("");
            nameInput.setText("");
        }
        // setCancelable(false) stops the back key from closing the dialog; hookButtons reroutes
        // the button clicks after the dialog is shown.
        dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView).setView(inputView)
                .setNegativeButton(android.R.string.cancel, new AliNegativeListener(this))
                .setPositiveButton(android.R.string.ok, new AliPositiveListener(this)).setCancelable(false).setOnCancelListener(
                        new AliCancelDialogListener(this)).create();

    }


    /**
     * Does nothing without a SyncState and shows sign-in when there is no token. The dialog opens
     * only while panel.state.getHeight() is zero or less: directly when no pair is stored,
     * otherwise through a PasswordDialog whose AliRetryCallback opens it.
     */
    public static void showBindDialog(Activity activity, final FanliPanel panel) {
        SyncState syncState = SyncState.getInstance();
        if (syncState != null) {
            if (syncState.token == null) {
                LinkAccountDialog.show(activity, 5);
            } else {
                if (panel.state.getHeight() <= 0)
                {
                    if (panel.state.getTitle() == null)
                        new AliAccountDialog(activity, panel.state).display();
                    else {
                        new PasswordDialog(activity, panel, new AliRetryCallback(activity, panel), false).show2();
                    }
                }
            }
        }
    }

    /**
     * Replaces the OK and Cancel buttons' view listeners, so a click no longer closes the dialog
     * by itself: OK goes to submit, which can keep the dialog open to show field errors, and
     * Cancel hides the keyboard and dismisses. getButton returns null until the dialog is shown,
     * so this must run after show().
     */
    final void hookButtons() {
        DialogUtils.styleDialogButtons(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AliConfirmListener(this));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new AliCancelListener(this));
    }

    /**
     * Only hides the soft keyboard from both fields; the text in them is left as it is.
     */
    final void clearInputs() {
        CommonUtils.hideKeyboard(accountInput);
        CommonUtils.hideKeyboard(nameInput);
    }

    /**
     * OnShowListener exists from API level 8 on; older versions hook the buttons right after
     * show() instead.
     */
    public final void display() {
        if (Build.VERSION.SDK_INT >= 8)
            dialog.setOnShowListener(new AliDialogShowListener(this));
        dialog.show();
        if (Build.VERSION.SDK_INT < 8)
            hookButtons();

    }

    public final void submit() {
        SyncState syncState = SyncState.getInstance();
        if (syncState != null) {
            // Without a token, the keyboard is hidden and sign-in is shown while this dialog stays
            // open.
            if (syncState.token == null) {
                clearInputs();
                LinkAccountDialog.show(activity, 5);
            } else {
                String account = accountInput.getText().toString().trim();
                String name = nameInput.getText().toString().trim();
                // When a pair is already stored, leaving both fields empty closes the dialog and
                // keeps that pair.
                if (bindInfo.getTitle() != null && account.length() == 0 &&
                        name.length() == 0) {
                    clearInputs();
                    dialog.dismiss();
                } else {
                    // From here on the hints show the default prompts instead of any stored
                    // values.
                    accountInput.setHint(R.string.ali_account_hint);
                    nameInput.setHint(R.string.ali_name);
                    // On a first binding with both fields empty, this branch reports the missing
                    // account.
                    if (account.length() == 0) {
                        accountInput.setText("");
                        accountInput.requestFocus();
                        accountInput.setError(activity.getString(R.string.ali_account_hint));
                    } else if (name.length() == 0 || !name.matches("^[\\u4e00-\\u9fa5]{2,4}$")) {
                        nameInput.requestFocus();
                        nameInput.setError(activity.getString(R.string.ali_name_err));
                    } else {
                        // If the connectivity check fails, nothing more happens here. Otherwise
                        // one cancel flag is shared by the progress dialog's cancel button and the
                        // task, so a cancel makes AliBindTask ignore its result.
                        if (CommonUtils.checkInternetThen(activity, false, null)) {
                            clearInputs();
                            TaskProgressDialog progress = new TaskProgressDialog(this.activity,
                                    R.string.prompt_processing, -1, null);
                            OfflineCheckTask offlineCheck = new OfflineCheckTask(null, false);
                            DialogUtils.setCancelButton(this.activity, progress,
                                    new AliProgressCancelListener(this, offlineCheck, progress));
                            progress.setTask(new AliBindTask(this, account, name, offlineCheck));
                            progress.show();
                        }
                    }
                }
            }
        }
    }
}
