package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.UrlDialog;

final class ToolPagePickerLauncher implements Runnable {
        final Activity activity;
        final int requestCode;
        ToolPagePickerLauncher(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }
        @Override
        public final void run() {
            UrlDialog.pasteClipboardUrl(activity);
            Intent i = new Intent(activity, BrowserActivity.class);
            i.setAction("com.selrara.fiinote.PICK_PAGE");
            i.setData(Uri.parse("fiinote_tool://0"));
            try{
                // Launch errors are swallowed with no message.
                activity.startActivityForResult(i, requestCode);
            }catch (Exception ignore) {
            }
        }
    }
