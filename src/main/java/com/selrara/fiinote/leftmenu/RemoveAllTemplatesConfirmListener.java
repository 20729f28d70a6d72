/*
 * Dialog callback that deletes every template in TemplateManager's map. For each one it removes
 * the folder tree and the .tpl file under the template path, then empties the map. Afterwards note
 * settings are reapplied, and the template panel is rebuilt if needed.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class RemoveAllTemplatesConfirmListener implements DialogInterface.OnClickListener {
    final RemoveAllTemplatesClickListener clickListener;

    RemoveAllTemplatesConfirmListener(RemoveAllTemplatesClickListener removeAllListener) {
        clickListener = removeAllListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TemplateManager manager = TemplateManager.getInstance();
        // The lock is held across both the loop and clear, so no other holder of the lock changes
        // the map while it is being iterated.
        synchronized (TemplateManager.lock) {
            for (String name : manager.templates.keySet()) {
                CommonUtils.deleteFileTree(new File(PathUtils.getTemplatePath() + name));
                // The delete result is ignored, so a missing .tpl file does not stop the loop.
                new File(PathUtils.getTemplatePath() + name + ".tpl").delete();
            }
            manager.templates.clear();
        }
        // Rebuilding the panel repopulates the spinner, so the removed templates drop out of it.
        if (!NoteDocument.applyNoteSettings(clickListener.note, null, true) && clickListener.note.scrollView.currentLayout() == R.layout.nest_menu_template_layout) {
            new TemplatePanel(clickListener.note);
        }
    }
}
