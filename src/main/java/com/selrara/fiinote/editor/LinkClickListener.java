/*
 * Dialog button handler that copies the stored text to the clipboard through ClipboardHelper; the
 * dialog and button index are ignored.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;

final class LinkClickListener implements DialogInterface.OnClickListener {
        final Context context;
        final String text;
        LinkClickListener(Context context, String text) {
            this.context = context;
            this.text = text;
        }
        @Override
        public final void onClick(DialogInterface di, int i) {
            ClipboardHelper.copyText(context, text);
        }
    }
