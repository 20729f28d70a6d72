/*
 * Click handler for a builtin template cell. It asks TemplateMarket to create a note from the
 * entry at its stored index in the adapter's templates array, with no file path.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class BuiltinTemplateClickListener implements View.OnClickListener {
    final TemplateGridAdapter adapter;
    final int index;

    BuiltinTemplateClickListener(TemplateGridAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TemplateMarket.createNote(this.adapter.market, null, this.adapter.templates[this.index]);
    }
}
