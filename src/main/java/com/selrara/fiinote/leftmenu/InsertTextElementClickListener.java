/*
 * Click handler that inserts a LineDecorationSpan at the caret. The span's kind comes from the
 * clicked view's tag.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.LineDecorationSpan;

final class InsertTextElementClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    InsertTextElementClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding a decimal integer, or this throws before anything is
        // inserted. For example, tag "3" yields LineDecorationSpan(3).
        int i = Integer.parseInt((String) view.getTag());
        note.prepareInsert();
        // Unlike the other insert handlers, this passes true as the first flag.
        note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new LineDecorationSpan(i)), true, true);
        note.scrollView.refresh(true);
    }
}
