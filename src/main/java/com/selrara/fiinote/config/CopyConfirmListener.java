/*
 * Confirms a copy to the section picked in CopyChoiceListener and starts the rename task with that
 * section's name.
 */
package com.selrara.fiinote.config;

import android.content.DialogInterface;

final class CopyConfirmListener implements DialogInterface.OnClickListener {

    final CopyChoiceListener outer;
    final int index;

    CopyConfirmListener(CopyChoiceListener parent, int which) {
        this.outer = parent;
        this.index = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Prepares the target section before the task that uses it is started.
        NoteRegistry.prepareSection(outer.names[index]);
        NoteRegistry.startRenameTask(outer.context, outer.path, outer.names[index], outer.paths);
    }
}
