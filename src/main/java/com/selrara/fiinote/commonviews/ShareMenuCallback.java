/*
 * Runs the export picked in the share list or dialog. A dialog click dismisses the dialog and then
 * goes through the same onItemClicked as a popup click. In the editor, nothing is exported without
 * a current note, and a locked note opens the password dialog instead. Each position builds its
 * runnable and passes it to CommonUtils.saveAndRun.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

/**
 * The export formats: 0 send, 1 PDF, 2 picture, 3 plain text, 4 HTML, 5 Markdown, 6 the note's
 * links (editor only). Each saves the note first, then runs its export.
 */
final class ShareMenuCallback implements ListPopupCallback, DialogInterface.OnClickListener
{
    final Activity activity;

    ShareMenuCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the action starts, so the action doesn't run with the list
        // still showing.
        dialog.dismiss();
        onItemClicked(which);
    }

    @Override
    public final boolean onItemClicked(int position)
    {
        // These checks apply only in the editor, and in the browser any position goes straight to
        // its action.
        if (this.activity instanceof FiiNote) {
            if (AppSettings.currentNote == null)
                return true;
            // a locked note has to be unlocked first
            if (AppSettings.currentNote.encoded && AppSettings.currentNote.sourcePath == null) {
                // The selection is dropped at this point, so the user has to pick the format again
                // after unlocking.
                new PasswordDialog2(this.activity, null, null, false).show();
                return true;
            }
        }
        Runnable action;
        // Each position is the index of the item in MenuDialogs.showInsertDialog's list, and any
        // position of 6 or more falls through to the last branch.
        if (position == 0)
            action = new ShareNoteRunnable(this);
        else if (position == 1)
            action = new ExportPdfRunnable(this);
        else if (position == 2)
            action = new ExportImageRunnable(this);
        else if (position == 3)
            action = new ExportPlainTextRunnable(this);
        else if (position == 4)
            action = new ExportHtmlRunnable(this);
        else if (position == 5)
            action = new ExportMarkdownRunnable(this);
        else
            action = new ShowSettingsDialogRunnable(this);
        CommonUtils.saveAndRun(this.activity, action, true);
        // Always true, including when the note is missing or locked.
        return true;
    }
}
