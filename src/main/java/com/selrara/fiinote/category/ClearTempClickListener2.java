/*
 * Clears the temporary cache on every click. Only when the host is marked dirty does it refresh
 * the header to show a zero count and clear the flag, so a click while the host is not dirty only
 * clears the cache again.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ClearTempClickListener2 implements View.OnClickListener {
    final CategoryView outer;

    ClearTempClickListener2(CategoryView outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        AppSettings.clearTempCache();
        if (outer.host.dirty) {
            if (outer.host.activity instanceof FiiNote) {
                ((FiiNote) outer.host.activity).notebookManager.getNotebookNames();
            }
            // lastOpened of -1 together with the "0" label records that the cache is now empty.
            outer.host.lastOpened = -1;
            // Rebuilds the header from the broom icon and the del_temp string, with its "%s"
            // replaced by "0".
            outer.host.headerText.setText(CategoryHeaderView.withIcon(outer.host.activity.getResources().getDrawable(R.drawable.cbroom),
                    outer.host.activity.getString(R.string.del_temp).replace("%s", "0")));
            outer.host.dirty = false;
            NoteRegistry.sectionDisplayName(outer.host.activity, outer.host.currentKey);
        }
    }
}
