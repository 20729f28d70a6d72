/*
 * Handles the revision dialog's title button. Outside selection mode, the first press turns
 * selection mode on, relabels this button to "select all" and the positive button to "delete", and
 * shows the checked count. In selection mode, each press checks every row if any row is unchecked,
 * otherwise it clears them all, then refreshes the rows and the title.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.view.View;

import com.gartabex.freenote.R;

import java.util.Arrays;

final class SelectAllClickListener implements View.OnClickListener {
    final RevisionHistoryDialog dialog;

    SelectAllClickListener(RevisionHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.adapter.selectionMode) {
            // For example, with checks {true, false}, the first false found fills all to true,
            // giving 2 / 2. A second press finds none and clears all to give 0 / 2.
            for (boolean b : dialog.adapter.checked) {
                if (!b) {
                    Arrays.fill(dialog.adapter.checked, true);
                    if (dialog.adapter.selectionMode) {
                        dialog.titleView.setText(dialog.adapter.getCheckedCount() + " / " + dialog.adapter.getCount());
                    } else {
                        dialog.titleView.setText(R.string.revision_history);
                    }
                    dialog.list.invalidateViews();
                    return;
                }
            }
            Arrays.fill(dialog.adapter.checked, false);
            if (dialog.adapter.selectionMode) {
                dialog.titleView.setText(dialog.adapter.getCheckedCount() + " / " + dialog.adapter.getCount());
            } else {
                dialog.titleView.setText(R.string.revision_history);
            }
            dialog.list.invalidateViews();
        } else {
            dialog.adapter.selectionMode = true;
            dialog.deleteButton.setText(android.R.string.selectAll);
            // Redrawing the rows makes the checkboxes appear and the row numbers hide.
            dialog.list.invalidateViews();
            if (dialog.adapter.selectionMode) {
                dialog.titleView.setText(dialog.adapter.getCheckedCount() + " / " + dialog.adapter.getCount());
            } else {
                dialog.titleView.setText(R.string.revision_history);
            }
            dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.delete);
        }
    }
}
