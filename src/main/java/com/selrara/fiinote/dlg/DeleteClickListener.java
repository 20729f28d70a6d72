/*
 * Handles the revision dialog's positive button. In selection mode it deletes the checked history
 * files from disk and from the list; otherwise it cancels the dialog.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.gartabex.freenote.R;

import java.io.File;

final class DeleteClickListener implements View.OnClickListener {
    final RevisionHistoryDialog dialog;

    DeleteClickListener(RevisionHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.adapter.selectionMode) {
            File[] files = dialog.adapter.getCheckedFiles();
            // When no rows are checked, nothing happens and the dialog stays open.
            if (files.length > 0) {
                for (File file : files) {
                    dialog.adapter.files.remove(file);
                    file.delete();
                }
                // The checked array is rebuilt at the new, shorter size, so every remaining row
                // starts unchecked and the title shows 0 / n.
                dialog.adapter.checked = new boolean[dialog.adapter.files.size()];
                dialog.adapter.notifyDataSetChanged();
                if (dialog.adapter.selectionMode) {
                    dialog.titleView.setText(dialog.adapter.getCheckedCount() + " / " + dialog.adapter.getCount());
                } else {
                    dialog.titleView.setText(R.string.revision_history);
                }
            }
        } else {
            dialog.dialog.cancel();
        }
    }
}
