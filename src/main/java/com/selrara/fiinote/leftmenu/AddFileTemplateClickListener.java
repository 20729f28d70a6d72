/*
 * Click handler for the template panel's PDF button. It calls showPanel with layout id 0 and then
 * opens the path dialog under request code 48.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

final class AddFileTemplateClickListener implements android.view.View.OnClickListener {
    final TemplatePanel panel;
    final FiiNote note;

    AddFileTemplateClickListener(TemplatePanel templatePanel, FiiNote fiiNote) {
        panel = templatePanel;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.scrollView.showPanel(0, false, false, null, false);
        // The filter lists the PDF and common image extensions, separated by semicolons.
        AttachmentHelper.showPathDialog(note, 48, "*.pdf;*.jpg;*.png;*.gif;*.bmp", true, null, null);
    }
}
