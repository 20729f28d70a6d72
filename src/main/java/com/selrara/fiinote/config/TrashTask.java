/*
 * Moves the named notes into the "##trashbox/" section as a background task, then shows a toast,
 * releases the gesture and updates the view that launched it. When both a panel and a store are
 * present it removes the tags for the paths and selects the store's "##all" category. Otherwise it
 * refreshes the browser list or reloads the current editor page.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class TrashTask implements Task {

    final Context context;
    final String[] names;
    final NotebookManager parent;
    final CategoryPanel category;
    final String[] paths;

    TrashTask(Context context, String[] names, NotebookManager parent,
              CategoryPanel category, String[] paths) {
        this.context = context;
        this.names = names;
        this.parent = parent;
        this.category = category;
        this.paths = paths;
    }

    @Override
    public final Object run() {
        // parent is the source store from which the notes are moved.
        return NoteRegistry.moveNotesToSection(context, names, parent, "##trashbox/");
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        // A null result counts as a failure.
        if (success == null || !success.booleanValue()) {
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        } else {
            // The success toast uses the short duration, while the error toast uses the long
            // one.
            Toast.makeText(context, R.string.prompt_page2trash, Toast.LENGTH_SHORT).show();
        }
        AppSettings.releaseGesture();
        // Both must be set, since a null parent has no prefix and no tags to remove.
        if (category != null && parent != null) {
            // Tags for the moved paths are dropped before the category is selected again.
            parent.removeTags(context, paths);
            category.selectCategory(parent.getPrefix() + "##all", true, true);
        } else if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).refreshList(false, true);
        } else if (context instanceof FiiNote) {
            FiiNote note = (FiiNote) context;
            note.reloadPage(note.getCurrentPage(), 0, -1, null, -1, false, true);
        }
    }
}
