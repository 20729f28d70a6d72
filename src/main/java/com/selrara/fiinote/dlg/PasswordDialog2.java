/*
 * Builds and drives a password prompt for an encrypted page, used from either the FiiNote editor
 * or BrowserActivity. The constructor inflates the layout and creates the AlertDialog. show() then
 * leads to bindButtons, which replaces the three button handlers with SubmitClickListener,
 * DismissClickListener and HelpClickListener, so clicks no longer close the dialog automatically.
 * submit() checks the trimmed password, then either works on AppSettings.editorDocument directly
 * or hands the work to PageLoadTask inside a progress dialog. On failure it calls showHint and
 * showInvalid and leaves the dialog open.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Asks for the password of an encrypted page, either to open it or to decrypt it.
 */
public final class PasswordDialog2 {

    final Activity activity;
    /**
     * page and items are read by PageLoadTask and passed to NoteRegistry.renameNotes together with
     * the password.
     */
    NotebookManager page;
    String[] items;
    /**
     * Created in the constructor; its buttons can only be fetched after it has been shown.
     */
    AlertDialog dialog;
    EditText passwordField;
    private TextView hintView;
    /**
     * When true, submit removes the encryption from the editor document and saves it. When false,
     * submit decrypts the content in memory and reopens the current path.
     */
    private boolean decrypt;

    /**
     * @param activity the owning activity
     * @param decrypt true to remove the encryption from the current page
     */
    public PasswordDialog2(
            Activity activity,
            NotebookManager page,
            String[] items,
            boolean decrypt) {
        this.activity = activity;
        this.page = page;
        this.items = items;
        View content = ViewInflater.inflate(activity, R.layout.text);
        this.decrypt = decrypt;
        hintView = content.findViewById(R.id.content);
        hintView.setVisibility(View.VISIBLE);
        // The starting hint text depends on the mode; showHint may later replace or hide it.
        if (decrypt) {
            hintView.setText(R.string.password);
        } else {
            hintView.setText(R.string.clickhere2opensecret);
        }
        passwordField = content.findViewById(R.id.editValue);
        passwordField.setLines(1);
        passwordField.setSingleLine();
        passwordField.setGravity(Gravity.CENTER_VERTICAL);
        // The password variation masks typed characters, and single-line mode keeps Enter from
        // inserting line breaks.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The listeners given here have empty bodies. The real handling comes from bindButtons, so
        // a wrong password does not close the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setTitle(decrypt ? R.string.decrypt_page : R.string.password)
                .setNegativeButton(android.R.string.cancel, new CancelClickListener8(this))
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener2(this))
                .setCancelable(true)
                .setOnCancelListener(new PasswordCancelListener2(this))
                .setNeutralButton(R.string.forget_password, new ForgetClickListener(this))
                .create();
        passwordField.requestFocus();
    }

    /**
     * A null hint hides the view. Any other value, even an empty one, is shown after the localized
     * hint label, e.g. "pet" becomes "<label>: pet".
     */
    final void showHint(String hint) {
        if (hint == null) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setText(activity.getString(R.string.password_hint) + ": " + hint);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after the dialog is shown, since getButton can return null before that. Setting the
     * button views' own click listeners stops AlertDialog from dismissing on click.
     */
    final void bindButtons() {
        DialogUtils.styleDialogButtons(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SubmitClickListener(this));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DismissClickListener(this));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new HelpClickListener(this));
    }

    public final void showReadme() {
        DialogUtils.showAlert(activity, R.string.prompt, activity.getString(R.string.password_readme));
    }

    /**
     * Clears the field, sets the invalid-password error and refocuses the field for another
     * attempt.
     */
    public final void showInvalid() {
        passwordField.setText("");
        passwordField.setError(activity.getString(R.string.password_invalid));
        passwordField.requestFocus();
    }

    public final void show() {
        // OnShowListener exists only from API level 8. On those versions bindButtons runs from the
        // show callback; older versions call it right after show() returns.
        if (Build.VERSION.SDK_INT >= 8) {
            dialog.setOnShowListener(new DialogShowListener(this));
        }
        dialog.show();
        if (Build.VERSION.SDK_INT < 8) {
            bindButtons();
        }
    }

    public final void submit() {
        String password = passwordField.getText().toString().trim();
        // Whitespace-only input such as three spaces trims to length 0 and stops here with an
        // error, leaving the dialog open.
        if (password.length() == 0) {
            passwordField.requestFocus();
            passwordField.setError(activity.getString(R.string.password_invalid));
            return;
        }

        CommonUtils.hideKeyboard(passwordField);

        if (activity instanceof FiiNote) {
            // If there is no document, or it is not encoded, no branch runs and the dialog is
            // dismissed at the end.
            if (AppSettings.editorDocument != null && AppSettings.editorDocument.encoded) {
                if (decrypt) {
                    try {
                        // Content is decrypted here only when sourcePath is null; otherwise no
                        // decryption call is made before the document is converted.
                        if (AppSettings.editorDocument.sourcePath == null) {
                            AppSettings.editorDocument.decryptContent(password);
                        }
                        // Clearing the cipher fields and sourcePath marks the document as
                        // unencrypted. The change flags are set so the save below treats it as
                        // modified.
                        AppSettings.editorDocument.cipherIv = null;
                        AppSettings.editorDocument.encoded = false;
                        AppSettings.editorDocument.sourcePath = null;
                        AppSettings.editorDocument.document.changed =
                                AppSettings.editorDocument.textChanged = AppSettings.editorDocument.dirty = true;
                        // If save returns false, the method returns before dismiss and the dialog
                        // stays open. On success, the gesture is released and the current path is
                        // reopened.
                        if (AppSettings.editorDocument.save(activity, false, true, true)) {
                            AppSettings.releaseGesture();
                            ((FiiNote) activity).reopen(((FiiNote) activity).getCurrentPath(), 0L, -1, null, -1, false, true);
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        // A failing decryptContent lands here. If the exception comes after
                        // cipherIv was set to null, for example from save, the hint is hidden
                        // instead of shown.
                        showHint(AppSettings.editorDocument.cipherIv);
                        showInvalid();
                        return;
                    }
                } else if (AppSettings.editorDocument.sourcePath == null) {
                    try {
                        AppSettings.editorDocument.decryptContent(password);
                        AppSettings.pendingPath = password;
                        AppSettings.pendingFlag = false;
                        AppSettings.releaseGesture();
                        ((FiiNote) activity).reopen(((FiiNote) activity).getCurrentPath(), 0L, -1, null, -1, false, true);
                    } catch (Exception e) {
                        showHint(AppSettings.editorDocument.cipherIv);
                        showInvalid();
                        return;
                    }
                }
            }
        } else if (activity instanceof BrowserActivity) {
            // Browser path: PageLoadTask's onResult decides whether to dismiss, so this branch
            // returns without dismissing.
            new TaskProgressDialog<>(
                activity,
                R.string.prompt_processing,
                -1,
                new PageLoadTask(this, password)
            ).show();
            return;
        }

        // Reached after the editor work succeeds, when no editor branch applied, or when the
        // activity is neither FiiNote nor BrowserActivity.
        dialog.dismiss();
    }
}
