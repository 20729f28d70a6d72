/*
 * Click handler that inserts a StyleFlagSpan with value 0 at the caret. The span is carried by a
 * single object replacement character.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.StyleFlagSpan;

final class InsertEmptyElementClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    InsertEmptyElementClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.prepareInsert();
        // prepareInsert must run first, and the refresh afterwards closes the panel.
        note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new StyleFlagSpan(0, null)), false, true);
        // Passing true asks the scroll view for a full refresh, as every insert handler here does.
        note.scrollView.refresh(true);
    }
}
