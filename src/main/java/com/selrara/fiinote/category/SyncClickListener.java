/*
 * Passes the host's activity and the host itself to NoteRegistry.confirmEmptyTrash on each click.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.NoteRegistry;

final class SyncClickListener implements View.OnClickListener {
    final CategoryView outer;

    SyncClickListener(CategoryView outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        NoteRegistry.confirmEmptyTrash(outer.host.activity, outer.host);
    }
}
