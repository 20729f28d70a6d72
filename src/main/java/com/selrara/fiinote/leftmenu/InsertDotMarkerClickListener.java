/*
 * Click handler that inserts a DotMarker with value 0 at the caret as one object replacement
 * character, then refreshes the scroll view.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.DotMarker;

final class InsertDotMarkerClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    InsertDotMarkerClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.prepareInsert();
        // The DotMarker is passed with null as its second argument, as the checkbox and style
        // spans are.
        note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new DotMarker(0, null)), false, true);
        note.scrollView.refresh(true);
    }
}
