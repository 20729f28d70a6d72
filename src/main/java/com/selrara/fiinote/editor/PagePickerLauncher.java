/*
 * Calls UrlDialog.pasteClipboardUrl, then opens the in-app browser with the page-pick action and a
 * fiinote_tool data URI; the host activity receives the result under the given request code.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.UrlDialog;

final class PagePickerLauncher implements Runnable {
        final AttachmentHelper host;
        final int requestCode;
        PagePickerLauncher(AttachmentHelper host, int requestCode) {
            this.host = host;
            this.requestCode = requestCode;
        }
        @Override
        public final void run() {
            UrlDialog.pasteClipboardUrl(host.host);
            Intent i = new Intent(host.host, BrowserActivity.class);
            i.setAction("com.selrara.fiinote.PICK_PAGE");
            i.setData(Uri.parse("fiinote_tool://4"));
            try{
                // A failed launch is ignored without any message.
                host.host.startActivityForResult(i, requestCode);
            }catch (Exception ignore) {
            }
        }
    }
