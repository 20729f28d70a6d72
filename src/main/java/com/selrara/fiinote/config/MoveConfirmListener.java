/*
 * Runs MoveExecTask behind a progress dialog after the user confirms the move, keeping the picked
 * index for that task.
 */
package com.selrara.fiinote.config;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class MoveConfirmListener implements DialogInterface.OnClickListener {

    final MoveChoiceListener outer;
    final int index;

    MoveConfirmListener(MoveChoiceListener parent, int which) {
        this.outer = parent;
        this.index = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskProgressDialog<?> dlg = new TaskProgressDialog<>(outer.context,
                R.string.prompt_processing, -1, new MoveExecTask(this));
        dlg.show();
    }
}
