/*
 * Click handler for a file template cell. It asks TemplateMarket to create a note from the stored
 * template file path, with no builtin template entry.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class FileTemplateClickListener implements View.OnClickListener {
    final TemplateGridAdapter adapter;
    final String path;

    FileTemplateClickListener(TemplateGridAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TemplateMarket.createNote(this.adapter.market, this.path, null);
    }
}
