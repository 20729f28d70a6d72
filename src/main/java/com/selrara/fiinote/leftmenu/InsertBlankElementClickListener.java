/*
 * Reads the caret's line start and the start of the line above to choose the span. It then inserts
 * the span through the editor's menu handler and refreshes the scroll view.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.ListNumberSpan;

/**
 * Inserts a list-number placeholder: below a line that starts with one, the next number of that
 * list; otherwise 1 with the default bullet.
 */
final class InsertBlankElementClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    InsertBlankElementClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.prepareInsert();
        Editable e = note.editor.getText();
        // The caret's line starts after the last newline before the caret, or at 0 if there is
        // none. For example, with text "a\nb" and the caret at 3, lastIndexOf gives 1, so line is
        // 2.
        int line = TextUtils.lastIndexOf(e, '\n', Selection.getSelectionStart(e) - 1) + 1;
        // The search starts at line - 2 to step over the newline ending the line above. In the
        // same example it finds no newline, so above is 0.
        int above = TextUtils.lastIndexOf(e, '\n', line - 2) + 1;
        // On the first line there is no line above, so no span is looked up.
        ListNumberSpan[] prev = line == 0 ? new ListNumberSpan[0] : e.getSpans(above, above + 1, ListNumberSpan.class);
        note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", prev.length > 0 ? prev[0].getSpan() : new ListNumberSpan(1, 1, AppSettings.defaultBullet, 0, null)), false, true);
        note.scrollView.refresh(true);
    }
}
