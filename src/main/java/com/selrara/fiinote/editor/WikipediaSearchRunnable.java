/*
 * Opens the Wikipedia article URL for a text in the language from AppSettings, tagging the intent
 * with a FiiNote extra.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

import java.net.URLEncoder;

final class WikipediaSearchRunnable implements Runnable {
        final String text;
        final Context context;
        WikipediaSearchRunnable(String text, Context context) {
            this.text = text;
            this.context = context;
        }
        @Override
        public final void run() {
            try {
                // URLEncoder turns spaces into '+', which are then replaced by '_', so 'New York'
                // becomes 'New_York'; a literal plus was already encoded as %2B, so it survives.
                String text2 = URLEncoder.encode(text, "utf-8").replace("+", "_");
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.putExtra("FiiNote", true);
                i2.setData(Uri.parse("http://" + AppSettings.language + ".wikipedia.org/wiki/" + text2));
                // Any failure, including one during encoding, shows an error toast.
                context.startActivity(i2);
            } catch (Exception e2) {
                Toast.makeText(context, R.string.prompt_err_open, Toast.LENGTH_LONG).show();
            }
        }
    }
