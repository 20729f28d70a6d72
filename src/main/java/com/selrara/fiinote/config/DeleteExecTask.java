/*
 * Background task that resets the trash store's index, then tells the user and refreshes whichever
 * view launched it. With a category panel it selects the notes store's "##all" category; otherwise
 * it refreshes the browser list or reloads the current editor page.
 */
package com.selrara.fiinote.config;

import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class DeleteExecTask implements Task {

    final DeleteConfirmListener outer;

    DeleteExecTask(DeleteConfirmListener parent) {
        this.outer = parent;
    }

    @Override
    public final Object run() {
        NoteRegistry.getTrashStore().resetIndex(outer.context);
        // Always reports success; the toast does not depend on the outcome of the reset.
        return true;
    }

    @Override
    public final void onResult(Object result) {
        Toast.makeText(outer.context, R.string.deleted, Toast.LENGTH_LONG).show();
        AppSettings.releaseGesture();
        if (outer.category != null) {
            outer.category.selectCategory(
                    NoteRegistry.getNotesStore().getPrefix() + "##all", false, true);
            // With a panel present, the browser and editor branches are skipped.
            return;
        }
        if (outer.context instanceof BrowserActivity) {
            ((BrowserActivity) outer.context).refreshList(false, false);
        } else if (outer.context instanceof FiiNote) {
            FiiNote note = (FiiNote) outer.context;
            note.reloadPage(note.getCurrentPage(), 0, -1, null, -1, false, true);
        }
    }
}
