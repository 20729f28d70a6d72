/*
 * Handles the pick of a target section in a move dialog and asks for confirmation through
 * MoveConfirmListener. A system section of the same store is ignored, and the dialog then stays
 * open.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.DialogUtils;
import com.gartabex.freenote.R;

final class MoveChoiceListener implements DialogInterface.OnClickListener {

    final NotebookManager parent;
    final String[] names;
    final Context context;
    final String path;
    final CategoryPanel category;

    MoveChoiceListener(NotebookManager parent, String[] names,
                       Context context, String path, CategoryPanel category) {
        this.parent = parent;
        this.names = names;
        this.context = context;
        this.path = path;
        this.category = category;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A pick passes when it comes from another store, or when it is not a system section.
        if (parent != NoteRegistry.storeOf(names[which])
                || !NoteRegistry.isSystemSection(names[which])) {
            DialogUtils.showConfirmDialog(context, R.string.move_to,
                    NoteRegistry.sectionPath(context, names[which]), R.string.yes,
                    new MoveConfirmListener(this, which));
            // Only a pick that passed closes the choice dialog.
            dialog.dismiss();
        }
    }
}
