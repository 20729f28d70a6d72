/*
 * Opens a path dialog with request 31 filtered to *.pdf, starting in the last import directory
 * held in the settings.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;

final class ImportPdfRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    ImportPdfRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        AttachmentHelper.showPathDialog(menu.activity, 31, "*.pdf", true, null, AppSettings.getInstance(menu.activity).lastImportDir);
    }
}
