/*
 * Selects the whole pending text, from 0 to its length, when it is a FiiSpannableStringBuilder,
 * and clears the pending content whether or not a selection was made.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;

final class SelectAllClickListener implements View.OnClickListener {
    final Editor editor;

    SelectAllClickListener(Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        if(this.editor.host.pendingContent().content instanceof FiiSpannableStringBuilder) {
            FiiSpannableStringBuilder text = (FiiSpannableStringBuilder)this.editor.host.pendingContent().content;
            this.editor.writeSession.selectSpanRange(text, 0, text.length());
        }

        this.editor.host.pendingContent().clear();
    }
}
