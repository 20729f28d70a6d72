package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.ListNumberSpan;

/**
 * Inserts a list-number placeholder that starts at 1 and uses the default bullet.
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
        // The second argument is false here, unlike the line-decoration insert, which passes true.
        note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new ListNumberSpan(1, 1, AppSettings.defaultBullet, 0, null)), false, true);
        note.panelHost.refresh(true);
    }
}
