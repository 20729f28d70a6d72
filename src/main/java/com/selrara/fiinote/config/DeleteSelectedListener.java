package com.selrara.fiinote.config;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

/**
 * On confirmation, deletes the selected notes under a progress dialog. The gesture is released
 * before the task starts, not in onResult.
 */
final class DeleteSelectedListener implements DialogInterface.OnClickListener {

    final Context context;
    final String[] names;
    final NotebookManager parent;
    final CategoryPanel category;
    final String[] paths;

    DeleteSelectedListener(Context context, String[] names, NotebookManager parent,
                           CategoryPanel category, String[] paths) {
        this.context = context;
        this.names = names;
        this.parent = parent;
        this.category = category;
        this.paths = paths;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppSettings.releaseGesture();
        TaskProgressDialog<?> dlg = new TaskProgressDialog<>(context,
                R.string.prompt_processing, -1, new DeleteSelectedTask(this));
        dlg.show();
    }
}
