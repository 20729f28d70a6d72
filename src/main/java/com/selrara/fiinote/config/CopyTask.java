/*
 * Copies the named notes to a section as a background task, then reports the outcome with a toast.
 * When the context is a BrowserActivity its list is refreshed afterwards.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class CopyTask implements Task {

    final Context context;
    final String[] names;
    final NotebookManager parent;
    final String path;

    CopyTask(Context context, String[] names, NotebookManager parent, String path) {
        this.context = context;
        this.names = names;
        this.parent = parent;
        this.path = path;
    }

    @Override
    public final Object run() {
        // The false flag separates a plain copy from DuplicateTask, which passes true.
        return NoteRegistry.copyNotesToSection(context, names, parent, path, false);
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        // A null result counts as a failure.
        if (success == null || !success.booleanValue()) {
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.copied, Toast.LENGTH_LONG).show();
        }
        // The refresh runs whether the copy succeeded or failed.
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).refreshList(false, true);
        }
    }
}
