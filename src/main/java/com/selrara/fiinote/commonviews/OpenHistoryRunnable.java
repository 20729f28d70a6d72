package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.export.FileExporter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class OpenHistoryRunnable implements Runnable
{
    final Activity activity;

    OpenHistoryRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if ((this.activity instanceof FiiNote))
        {
            // The dialog gets the open note's title after sanitizing it for a file name. Nothing
            // happens without an open note. No notebook's export key takes the page's place.
            AppSettings.setExportKey(null);
            if (AppSettings.currentNote != null)
                FileExporter.showExportDialog(this.activity, CommonUtils.sanitizeFileName(AppSettings.currentNote.getTitle()), false);
        }
        else if ((this.activity instanceof BrowserActivity))
            ((BrowserActivity) this.activity).runMenuAction(2);
    }
}
