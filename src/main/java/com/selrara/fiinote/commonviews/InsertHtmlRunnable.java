/*
 * Lets the user pick an *.htm, *.html or *.mht file with request 75 in the FiiNote editor, or
 * opens page "29" in BrowserActivity; other hosts get nothing.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

final class InsertHtmlRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    InsertHtmlRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        if ((menu.activity instanceof FiiNote)) {
            // No filter directory is given, so the dialog starts wherever showPathDialog defaults.
            AttachmentHelper.showPathDialog(menu.activity, 75, "*.htm;*.html;*.mht", true, null, null);
        }
        else if ((menu.activity instanceof BrowserActivity)) {
            ((BrowserActivity)menu.activity).openPage("29");
        }
    }
}
