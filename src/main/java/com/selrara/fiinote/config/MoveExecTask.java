/*
 * Moves the pages under the chosen path into the section picked in the move dialog, as a
 * background task. It then shows a toast, releases the gesture and updates whichever view launched
 * it.
 */
package com.selrara.fiinote.config;

import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class MoveExecTask implements Task {

    final MoveConfirmListener outer;

    MoveExecTask(MoveConfirmListener parent) {
        this.outer = parent;
    }

    @Override
    public final Object run() {
        // Page names are looked up from the path when the task runs, not when the dialog was
        // opened.
        String[] pageNames = outer.outer.parent.getPageNames(outer.outer.path);
        return NoteRegistry.moveNotesToSection(outer.outer.context, pageNames,
                outer.outer.parent, outer.outer.names[outer.index]);
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        if (success == null || !success.booleanValue()) {
            Toast.makeText(outer.outer.context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(outer.outer.context, R.string.moved, Toast.LENGTH_LONG).show();
        }
        AppSettings.releaseGesture();
        if (outer.outer.category != null) {
            // With a panel, the path's tag tree is removed before the store's "##all" category is
            // selected.
            outer.outer.parent.removeTagTree(outer.outer.context, outer.outer.path);
            outer.outer.category.selectCategory(
                    outer.outer.parent.getPrefix() + "##all", true, true);
        } else if (outer.outer.context instanceof BrowserActivity) {
            ((BrowserActivity) outer.outer.context).refreshList(false, true);
        } else if (outer.outer.context instanceof FiiNote) {
            FiiNote note = (FiiNote) outer.outer.context;
            note.reloadPage(note.getCurrentPage(), 0, -1, null, -1, false, true);
        }
    }
}
