/*
 * Starts the system web search action with the query extra set to the stored text.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gartabex.freenote.R;

final class WebSearchRunnable implements Runnable {
        final String query;
        final Context context;
        WebSearchRunnable(String query, Context context) {
            this.query = query;
            this.context = context;
        }
        @Override
        public final void run()
        {
            try {
                Intent i2 = new Intent(Intent.ACTION_WEB_SEARCH);
                i2.putExtra("query", query);
                // If no app handles the search action, startActivity throws and an error toast is
                // shown instead.
                context.startActivity(i2);
            } catch (Exception e2) {
                Toast.makeText(context, R.string.prompt_err_open, Toast.LENGTH_LONG).show();
            }
        }
    }
