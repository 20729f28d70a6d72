/*
 * Click handler that opens the emotion search dialog. It passes the note as the Context the dialog
 * is built on.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;

final class ShowDialogClickListener2 implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    ShowDialogClickListener2(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.showEmotionSearchDialog((Context) note);
    }
}
