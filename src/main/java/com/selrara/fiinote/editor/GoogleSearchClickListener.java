/*
 * Dialog button handler that opens a Google search for the stored text through
 * AttachmentHelper.openPath.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;

import java.net.URLEncoder;

final class GoogleSearchClickListener implements DialogInterface.OnClickListener {
        final String text;
        final Context context;
        GoogleSearchClickListener(String text, Context context) {
            this.text = text;
            this.context = context;
        }
        @Override
        public final void onClick(DialogInterface di, int i) {
            String text2;
            // The text is URL-encoded as UTF-8; if encoding throws, the raw text goes into the
            // query unchanged.
            try {
                text2 = URLEncoder.encode(text, "UTF-8");
            } catch (Exception e1) {
                text2 = text;
            }
            AttachmentHelper.openPath(context, "https://www.google.com/search?q="+text2);
        }
    }
