/*
 * Click handler for the remove button. It asks to confirm removing the selected template, naming
 * it in the prompt, and hands the selected index to MenuItemClickListener.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class RemoveTemplateClickListener implements android.view.View.OnClickListener {
    final TemplatePanel panel;
    final FiiNote note;

    RemoveTemplateClickListener(TemplatePanel templatePanel, FiiNote fiiNote) {
        panel = templatePanel;
        note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        int selected = panel.templateSpinner.getSelectedItemPosition();
        // The extra last entry is not a template, so there is nothing to remove.
        if (selected == panel.templates.length) {
            return;
        }
        String prompt = panel.templates[selected].title;
        // Entries without a title cannot be removed; updateButtons also disables this button for
        // them.
        if (prompt == null) {
            return;
        }
        // The %s placeholder in the prompt string is replaced with the template's title.
        prompt = note.getString(R.string.prompt_remove_template).replace("%s", prompt);
        DialogUtils.showConfirmDialog(note, R.string.prompt, prompt, R.string.remove, new MenuItemClickListener(this, selected));
    }
}
