/*
 * ViewFilter that finishes a LinkDialog closed by some path other than its buttons. If nothing has
 * confirmed the dialog yet, it confirms it and, for an edit, saves the link; it returns true in
 * every case.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

final class LinkDialogCallback implements ViewFilter {
    final LinkDialog dialog;
    final boolean updateOnAccept;

    LinkDialogCallback(LinkDialog linkDialog, boolean z) {
        this.dialog = linkDialog;
        this.updateOnAccept = z;
    }

    @Override
    public final boolean filter(View view, boolean confirm) {
        if (!this.dialog.confirmed) {
            LinkDialog.confirm(this.dialog);
            if (this.updateOnAccept) {
                LinkDialog.saveLink(this.dialog);
            }
        }
        return true;
    }
}
