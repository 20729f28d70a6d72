/*
 * Click handler that inserts a CheckboxSpan with value 0 at the caret, carried by one object
 * replacement character, and then refreshes the scroll view.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;

final class InsertCheckboxClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    InsertCheckboxClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.prepareInsert();
        // The flags false, true match those of the dot and style insert handlers.
        note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new CheckboxSpan(0, null)), false, true);
        note.scrollView.refresh(true);
    }
}
