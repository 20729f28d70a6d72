/*
 * Opens a path dialog with request 49, filtered to *.fne and *.fnb files, starting in an export
 * folder on external storage.
 */
package com.selrara.fiinote.commonviews;

import android.os.Environment;

import com.selrara.fiinote.editor.AttachmentHelper;

import java.io.File;

final class ImportFneRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    ImportFneRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        String root = Environment.getExternalStorageDirectory() + "/";
        String dir;
        // Prefers freenotepro_export when it exists, otherwise falls back to freenote_export even
        // if that folder is absent too.
        if (new File(root + "freenotepro_export").exists()) {
            dir = root + "freenotepro_export";
        }
        else {
            dir = root + "freenote_export";
        }
        AttachmentHelper.showPathDialog(menu.activity, 49, "*.fne;*.fnb", true, null, dir);
    }
}
