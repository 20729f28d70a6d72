/*
 * Open button handler for a successful import. It dismisses the dialog and passes path to
 * AppSettings.openPageQuiet. When folder is set, it also makes folder the current page. Finally it
 * hands folder to ImportHelper.openNote as the note to open.
 */
package com.selrara.fiinote.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ImportOkListener implements DialogInterface.OnClickListener
{
    final String path;
    final String folder;
    final Activity activity;

    ImportOkListener(String path, String folder, Activity activity)
    {
        this.path = path;
        this.folder = folder;
        this.activity = activity;
    }

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface d, int w2)
    {
        d.dismiss();
        AppSettings.openPageQuiet(path);
        if (folder != null)
            AppSettings.setCurPage(folder);
        ImportHelper.openNote(activity, folder);
    }
}
