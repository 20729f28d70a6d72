/*
 * Click handler that opens the path dialog for request 13. It starts in the last attachment folder
 * from settings when that folder still exists.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class PickFileClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    PickFileClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        AppSettings settings = AppSettings.getInstance(note);
        String path = settings.attachPath;
        // A folder that is null or no longer exists is passed as null, and the dialog then opens
        // without a starting folder.
        if (path == null || !CommonUtils.toFile(path).exists()) {
            path = null;
        }
        AttachmentHelper.showPathDialog(note, 13, null, true, null, path);
    }
}
