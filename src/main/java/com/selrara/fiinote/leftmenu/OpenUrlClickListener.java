package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class OpenUrlClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    OpenUrlClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        View view = note.scrollView.showPanel(R.layout.www, false, true, note.scrollView.anchor, false);
        // The dialog needs the panel view returned by showPanel, so the panel must be shown first.
        new LinkDialog(note, view, "https://" + AppSettings.defaultHost, null, null, false, 0, 0);
    }
}
