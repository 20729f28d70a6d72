/*
 * Dispatches a list popup's item click to one of eight insert actions. In the FiiNote editor it
 * first requires an open, unlocked note. Each action is a Runnable holding this callback, handed
 * to CommonUtils.saveAndRun with true as its third argument, and reads the activity back through
 * the field.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class InsertMenuCallback2 implements ListPopupCallback
{
    /**
     * Host activity that every Runnable created here reads.
     */
    final Activity activity;

    InsertMenuCallback2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final boolean onItemClicked(int position)
    {
        // Only the editor needs these checks; BrowserActivity goes straight to dispatch.
        if ((this.activity instanceof FiiNote))
        {
            // With no open note the click is consumed without any action.
            if (AppSettings.currentNote == null)
                return true;
            // a locked note has to be unlocked first
            if (AppSettings.currentNote.encoded && AppSettings.currentNote.sourcePath == null) {
                // An encoded note without a source path prompts for the password; the chosen
                // action is dropped, not queued for later.
                new PasswordDialog2(this.activity, null, null, false).show();
                return true;
            }
        }
        // Positions 0 to 6 map in order; any other index, including a negative one, falls through
        // to InsertOtherRunnable.
        if (position == 0)
            CommonUtils.saveAndRun(this.activity, new InsertTextMenuRunnable(this), true);
        else if (position == 1)
            CommonUtils.saveAndRun(this.activity, new ImportPdfRunnable(this), true);
        else if (position == 2)
            CommonUtils.saveAndRun(this.activity, new InsertImageMenuRunnable(this), true);
        else if (position == 3)
            CommonUtils.saveAndRun(this.activity, new ImportNotzRunnable(this), true);
        else if (position == 4)
            CommonUtils.saveAndRun(this.activity, new ImportFneRunnable(this), true);
        else if (position == 5)
            CommonUtils.saveAndRun(this.activity, new InsertMediaRunnable(this), true);
        else if (position == 6)
            CommonUtils.saveAndRun(this.activity, new InsertHtmlRunnable(this), true);
        else
            CommonUtils.saveAndRun(this.activity, new InsertOtherRunnable(this), true);
        // Always reports the click as handled.
        return true;
    }
}
