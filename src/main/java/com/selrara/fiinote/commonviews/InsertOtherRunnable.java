/*
 * Lets the user pick any file with request 59 and no filter in the FiiNote editor, or opens page
 * "9" in BrowserActivity.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

final class InsertOtherRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    InsertOtherRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        if ((menu.activity instanceof FiiNote)) {
            // A null filter puts no extension limit on the dialog.
            AttachmentHelper.showPathDialog(menu.activity, 59, null, true, null, null);
        }
        else if ((menu.activity instanceof BrowserActivity)) {
            ((BrowserActivity)menu.activity).openPage("9");
        }
    }
}
