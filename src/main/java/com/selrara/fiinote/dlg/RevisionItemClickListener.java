/*
 * Handles a tap on one revision row. In selection mode it toggles that row's check and updates the
 * title count; otherwise it opens the file at that index in the history viewer for the current
 * editor state.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.CheckBox;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.HistoryUtil;
import com.gartabex.freenote.R;

import java.io.File;

final class RevisionItemClickListener implements View.OnClickListener {
    final RevisionAdapter adapter;
    final int index;
    final CheckBox checkBox;

    RevisionItemClickListener(RevisionAdapter adapter, int index, CheckBox checkBox) {
        this.adapter = adapter;
        this.index = index;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.selectionMode) {
            // The row's checkbox is updated directly because the list is not redrawn here.
            adapter.checked[index] = !adapter.checked[index];
            checkBox.setChecked(adapter.checked[index]);
            if (adapter.owner.adapter.selectionMode) {
                adapter.owner.titleView.setText(adapter.owner.adapter.getCheckedCount() + " / " + adapter.owner.adapter.getCount());
            } else {
                adapter.owner.titleView.setText(R.string.revision_history);
            }
        } else {
            // getItemFile returns null for an index beyond the list, and that null is passed on to
            // the viewer.
            File file = adapter.owner.adapter.getItemFile(index);
            HistoryUtil.openViewer(adapter.owner.activity, AppSettings.editorState, file);
        }
    }
}
