/*
 * Background task that clears the trash files and trims the shared cache, then shows the user a
 * figure computed from the size passed in.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.external.cache.CacheStore;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class ClearUnusedTask implements Task {

    final long size;
    final Context context;

    ClearUnusedTask(long size, Context context) {
        this.size = size;
        this.context = context;
    }

    @Override
    public final Object run() {
        NoteRegistry.clearTrashFiles();
        CacheStore.instance.trim();
        // The result is the given size plus NoteRegistry.getTotalPageCount, boxed as a Long.
        return size + NoteRegistry.getTotalPageCount();
    }

    @Override
    public final void onResult(Object result) {
        Long cleared = (Long) result;
        // The figure is divided by 1024 before it replaces %s, e.g. 5120 shows "5"; a null result
        // shows "0".
        DialogUtils.showAlert(context, R.string.prompt, context.getString(R.string.prompt_clearnouse)
                .replace("%s", cleared == null ? "0" : cleared / 1024 + ""));
    }
}
