/*
 * Once the user confirms, runs DeleteExecTask behind a progress dialog, passing itself so that the
 * task can reach the context and the category panel.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final Context context;
    final CategoryPanel category;

    DeleteConfirmListener(Context context, CategoryPanel category) {
        this.context = context;
        this.category = category;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskProgressDialog<?> dlg = new TaskProgressDialog<>(context,
                R.string.prompt_processing, -1, new DeleteExecTask(this));
        dlg.show();
    }
}
