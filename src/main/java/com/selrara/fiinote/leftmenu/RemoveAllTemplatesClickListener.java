/*
 * Click handler for the remove-all-templates button. It asks for confirmation with a Remove button
 * and leaves the deletion to RemoveAllTemplatesConfirmListener.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class RemoveAllTemplatesClickListener implements View.OnClickListener {
    final TemplatePanel panel;
    final FiiNote note;

    RemoveAllTemplatesClickListener(TemplatePanel templatePanel, FiiNote fiiNote) {
        panel = templatePanel;
        note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        // The confirm listener keeps this object so it can reach the note later.
        DialogUtils.showConfirmDialog(note, R.string.prompt, note.getString(R.string.remove_all_templates), R.string.remove, new RemoveAllTemplatesConfirmListener(this));
    }
}
