/*
 * Duplicates the named notes into a section as a background task and reports the outcome with a
 * toast. It then refreshes the browser list, or redraws the editor when the context is a FiiNote.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class DuplicateTask implements Task {

    final Context context;
    final String[] names;
    final NotebookManager parent;
    final String path;

    DuplicateTask(Context context, String[] names, NotebookManager parent, String path) {
        this.context = context;
        this.names = names;
        this.parent = parent;
        this.path = path;
    }

    @Override
    public final Object run() {
        // The true flag marks this as a duplicate, unlike CopyTask, which passes false.
        return NoteRegistry.copyNotesToSection(context, names, parent, path, true);
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        // A null result counts as a failure.
        if (success == null || !success.booleanValue()) {
            CommonUtils.showToast(context, R.string.prompt_save_err);
        } else {
            CommonUtils.showToast(context, R.string.duplicated);
        }
        // The view update runs after either toast.
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).refreshList(false, true);
        } else if (context instanceof FiiNote) {
            ((FiiNote) context).editor.invalidate();
        }
    }
}
