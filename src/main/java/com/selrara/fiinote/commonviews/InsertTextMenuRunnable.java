/*
 * Builds and shows a single-choice insert dialog for TXT files, with a list and listener chosen by
 * host type: three entries in the FiiNote editor, two in BrowserActivity. The listeners reach the
 * activity through this runnable's menu field.
 */
package com.selrara.fiinote.commonviews;

import android.app.AlertDialog;
import android.content.Context;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class InsertTextMenuRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    InsertTextMenuRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        if ((menu.activity instanceof FiiNote)) {
            // Each entry fills its string's %s placeholder, with *.txt for single files and txt
            // for the multi-file entry; -1 preselects nothing.
            AlertDialog dialog = CommonUtils.createDialogBuilder((Context) menu.activity).setTitle(R.string.insert).setSingleChoiceItems(new String[]{menu.activity.getString(R.string.add_file2current).replace("%s", "*.txt"), menu.activity.getString(R.string.import_file).replace("%s", "*.txt"), menu.activity.getString(R.string.import_files).replace("%s", "txt")}, -1, new InsertTextChoiceListener(this)).setCancelable(true).create();
            // A touch outside closes the dialog without a choice.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        else if ((menu.activity instanceof BrowserActivity)) {
            // Without the add-to-current entry, the browser's index 0 and 1 match the editor's 1
            // and 2, which InsertTextBrowserChoiceListener maps to request 32.
            AlertDialog dialog = CommonUtils.createDialogBuilder((Context) menu.activity).setTitle(R.string.insert).setSingleChoiceItems(new String[]{menu.activity.getString(R.string.import_file).replace("%s", "*.txt"), menu.activity.getString(R.string.import_files).replace("%s", "txt")}, -1, new InsertTextBrowserChoiceListener(this)).setCancelable(true).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
