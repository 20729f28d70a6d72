/*
 * Builds and shows a single-choice insert dialog for JPG images, with a list and listener chosen
 * by host type: three entries in the FiiNote editor, two in BrowserActivity. The listeners read
 * the activity back through this runnable's menu field.
 */
package com.selrara.fiinote.commonviews;

import android.app.AlertDialog;
import android.content.Context;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class InsertImageMenuRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    InsertImageMenuRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        if ((menu.activity instanceof FiiNote)) {
            // Each entry fills the %s placeholder of its string resource; -1 leaves no item
            // preselected.
            AlertDialog dialog = CommonUtils.createDialogBuilder((Context) menu.activity).setTitle(R.string.insert).setSingleChoiceItems(new String[]{menu.activity.getString(R.string.add_file2current).replace("%s", "*.jpg"), menu.activity.getString(R.string.import_file).replace("%s", "*.jpg"), menu.activity.getString(R.string.import_files).replace("%s", "jpg")}, -1, new InsertImageChoiceListener(this)).setCancelable(true).create();
            // Tapping outside closes the dialog without a choice.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        else if ((menu.activity instanceof BrowserActivity)) {
            // The browser list omits the add-to-current entry, so its index 0 and 1 match the
            // editor's 1 and 2, which InsertImageBrowserChoiceListener maps back to request 33.
            AlertDialog dialog = CommonUtils.createDialogBuilder((Context) menu.activity).setTitle(R.string.insert).setSingleChoiceItems(new String[]{menu.activity.getString(R.string.import_file).replace("%s", "*.jpg"), menu.activity.getString(R.string.import_files).replace("%s", "jpg")}, -1, new InsertImageBrowserChoiceListener(this)).setCancelable(true).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
