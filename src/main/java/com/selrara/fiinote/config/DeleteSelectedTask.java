/*
 * Deletes the selected notes in the background, then shows a toast and updates the view. With a
 * category panel it removes the paths' tags and selects the store's "##all" category; otherwise it
 * refreshes the browser list or reloads the current editor page.
 */
package com.selrara.fiinote.config;

import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class DeleteSelectedTask implements Task {

    final DeleteSelectedListener outer;

    DeleteSelectedTask(DeleteSelectedListener parent) {
        this.outer = parent;
    }

    @Override
    public final Object run() {
        NoteRegistry.deleteNotes(outer.context, outer.names, outer.parent);
        // Always reports success; onResult ignores the result.
        return true;
    }

    @Override
    public final void onResult(Object result) {
        Toast.makeText(outer.context, R.string.deleted, Toast.LENGTH_LONG).show();
        if (outer.category != null) {
            // Tags for the deleted paths are removed before the category is selected again.
            outer.parent.removeTags(outer.context, outer.paths);
            outer.category.selectCategory(
                    outer.parent.getPrefix() + "##all", true, true);
            return;
        }
        if (outer.context instanceof BrowserActivity) {
            ((BrowserActivity) outer.context).refreshList(false, true);
        } else if (outer.context instanceof FiiNote) {
            FiiNote note = (FiiNote) outer.context;
            note.reloadPage(note.getCurrentPage(), 0, -1, null, -1, false, true);
        }
    }
}
