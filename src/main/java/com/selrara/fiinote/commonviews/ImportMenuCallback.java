package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class ImportMenuCallback implements ListPopupCallback
{
    final Activity activity;

    ImportMenuCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final boolean onItemClicked(int position)
    {
        // The checks apply only in the editor, while other hosts go straight to the menu. Every
        // path returns true, so the click always counts as handled.
        if (this.activity instanceof FiiNote) {
            if (AppSettings.currentNote == null)
                return true;
            // a locked note has to be unlocked first
            if (AppSettings.currentNote.encoded && AppSettings.currentNote.sourcePath == null) {
                new PasswordDialog2(this.activity, null, null, false).show();
                return true;
            }
        }
        // The export key a notebook's menu left is cleared before any choice runs, so no action
        // exports that notebook in place of the page.
        AppSettings.setExportKey(null);
        // Positions 0 to 2 save first and then run their action; any other position opens the
        // insert dialog without saving.
        if (position == 0)
            CommonUtils.saveAndRun(this.activity, new ImportAttachmentRunnable(this), true);
        else if (position == 1)
            CommonUtils.saveAndRun(this.activity, new ImportTextRunnable(this), true);
        else if (position == 2)
            CommonUtils.saveAndRun(this.activity, new ImportFileRunnable(this), true);
        else
            MenuDialogs.showInsertDialog(this.activity);
        return true;
    }
}
