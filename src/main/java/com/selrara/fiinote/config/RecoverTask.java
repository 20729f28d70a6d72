/*
 * Counts the pages in the notes, archive and trash stores in the background and shows the total in
 * a prompt.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class RecoverTask implements Task {

    final Context context;

    RecoverTask(Context context) {
        this.context = context;
    }

    private Integer countAll() {
        int count;
        // Holding the registry lock keeps the three stores from changing between the counts.
        synchronized (NoteRegistry.lock) {
            count = NoteRegistry.getNotesStore().countPages(context);
            count += NoteRegistry.getArchiveStore().countPages(context);
            count += NoteRegistry.getTrashStore().countPages(context);
        }
        return count;
    }

    @Override
    public final Object run() {
        return countAll();
    }

    @Override
    public final void onResult(Object result) {
        Integer count = (Integer) result;
        // A null count shows "0".
        DialogUtils.showAlert(context, R.string.prompt,
                context.getString(R.string.prompt_recover).replace("%s",
                        count == null ? "0" : count.toString()));
    }
}
