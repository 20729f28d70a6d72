/*
 * Marks the host suspended, then shows a new CacheDialog over the host's activity.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dlg.CacheDialog;

final class NewDialogClickListener implements View.OnClickListener {
    final CategoryView outer;

    NewDialogClickListener(CategoryView outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        outer.host.setSuspended(true);
        new CacheDialog(outer.host.activity).show();
    }
}
