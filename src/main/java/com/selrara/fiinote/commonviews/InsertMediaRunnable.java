/*
 * Lets the user pick an audio or video file with request 60 in the FiiNote editor, or opens page
 * "10" in BrowserActivity.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

final class InsertMediaRunnable implements Runnable
{
    final InsertMenuCallback2 menu;

    InsertMediaRunnable(InsertMenuCallback2 callback) {
        super();
        menu = callback;
    }

    @Override
    public final void run() {
        if ((menu.activity instanceof FiiNote)) {
            // The filter lists every accepted media extension, separated by semicolons.
            AttachmentHelper.showPathDialog(menu.activity, 60, "*.mp3;*.mp4;*.m4v;*.mkv;*.3gpp;*.3gp;*.webm;*.ts", true, null, null);
        }
        else if ((menu.activity instanceof BrowserActivity)) {
            ((BrowserActivity)menu.activity).openPage("10");
        }
    }
}
