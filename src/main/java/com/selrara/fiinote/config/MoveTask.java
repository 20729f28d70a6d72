/*
 * Moves every page stored in the trash under one key back into the "##notes/" section as a
 * background task. It then shows a toast, releases the gesture and updates whichever view launched
 * it.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class MoveTask implements Task {

    final Context context;
    final String key;
    final CategoryPanel category;

    MoveTask(Context context, String key, CategoryPanel category) {
        this.context = context;
        this.key = key;
        this.category = category;
    }

    @Override
    public final Object run() {
        // Page names are taken from the trash store under the given key.
        String[] pageNames = NoteRegistry.getTrashStore().getPageNames(key);
        return NoteRegistry.moveNotesToSection(context, pageNames,
                NoteRegistry.getTrashStore(), "##notes/");
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        if (success == null || !success.booleanValue()) {
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.moved, Toast.LENGTH_LONG).show();
        }
        AppSettings.releaseGesture();
        // With a panel, the key's tag tree is removed from the trash, and the "##notes/$$$$"
        // category for the same key is selected.
        if (category != null) {
            NoteRegistry.getTrashStore().removeTagTree(context, key);
            category.selectCategory("##notes/$$$$" + key, true, false);
        } else if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).refreshList(false, true);
        } else if (context instanceof FiiNote) {
            FiiNote note = (FiiNote) context;
            note.reloadPage(note.getCurrentPage(), 0, -1, null, -1, false, true);
        }
    }
}
