package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.TemplateDialog;
import com.selrara.fiinote.editor.FiiNote;

/**
 * After a pinch has changed the text size, keeps the note's settings as a template: the prompt
 * closes and the template name dialog opens on the note's current template.
 */
final class TemplateSaveListener implements View.OnClickListener {
    final Editor editor;

    TemplateSaveListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        ((FiiNote) this.editor.host).tipBar.dismiss();
        if (AppSettings.currentDoc != null)
            new TemplateDialog((FiiNote) this.editor.host, AppSettings.currentDoc.getStoreInfo().title, false, null, null).show();
    }
}
