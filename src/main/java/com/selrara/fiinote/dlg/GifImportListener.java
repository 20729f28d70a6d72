/*
 * "More" button handler of the GIF picker. It opens the file path dialog filtered to .gif files,
 * using a different request code in the editor and in the browser; from any other activity it does
 * nothing.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

final class GifImportListener implements DialogInterface.OnClickListener {
    final Context context;
    GifImportListener(Context context) {
        this.context = context;
    }
    public final void onClick(DialogInterface dialog, int which) {
        if (context instanceof FiiNote) {
            AttachmentHelper.showPathDialogFull((Activity)context, 41, "*.gif", true, null, null, null, ".gif");
        } else if(context instanceof BrowserActivity) {
            AttachmentHelper.showPathDialogFull((Activity)context, 33, "*.gif", true, null, null, null, ".gif");
        }
    }
}
