/*
 * Opens a path dialog with request 30 for *.notz and *.fpt files, starting in the last import
 * directory saved in the settings.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;

final class ImportNotzRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    ImportNotzRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        AttachmentHelper.showPathDialog(menu.activity, 30, "*.notz;*.fpt", true, null, AppSettings.getInstance(menu.activity).lastImportDir);
    }
}
