/*
 * Confirm-button handler for deleting selected notes; it releases the gesture and drops a lock
 * link when there is one, then runs DeleteSelectedTask behind a progress dialog.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class DeleteSelectedListener implements DialogInterface.OnClickListener {

    final Context context;
    final String[] names;
    final NotebookManager parent;
    final CategoryPanel category;
    final String[] paths;
    /** The deleted row's key whose lock link goes with it, or null. */
    final String lockKey;

    DeleteSelectedListener(Context context, String[] names, NotebookManager parent,
                           CategoryPanel category, String[] paths, String lockKey) {
        this.context = context;
        this.names = names;
        this.parent = parent;
        this.category = category;
        this.paths = paths;
        this.lockKey = lockKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppSettings.releaseGesture();
        // The link is removed on the click itself, before the background delete runs.
        if (lockKey != null) LinkStore.INSTANCE.removeLink(parent.getPrefix(), lockKey);
        TaskProgressDialog<?> dlg = new TaskProgressDialog<>(context,
                R.string.prompt_processing, -1, new DeleteSelectedTask(this));
        dlg.show();
    }
}
