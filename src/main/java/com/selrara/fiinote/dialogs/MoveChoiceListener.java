/*
 * Handles a pick in the "Move to" list built by MoveNoteClickListener. Each pick first cancels the
 * list dialog. The pick then reopens the current note or book, moves every page of the current
 * book to the default target or a recent target, or opens a folder picker for the notes or archive
 * store. It relies on the list's layout: header at 0, default at 1, recents from 2, and the two
 * store entries last.
 */
package com.selrara.fiinote.dialogs;

import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;

import java.util.ArrayList;

/**
 * Handles the selection in the single-choice "Move to" list:
 * <ol>
 *   <li>First item — reopen the current note or book</li>
 *   <li>Second item — move the notes to the default target</li>
 *   <li>Last two items — open the folder picker for the public or archive store</li>
 *   <li>Any other item — move the notes to that recent target</li>
 * </ol>
 */
final class MoveChoiceListener implements DialogInterface.OnClickListener {
    final MoveNoteClickListener parent;
    final String destPath;
    /**
     * The shown list items, used only for their count to find the last two positions.
     */
    final ArrayList choices;
    /**
     * All recent targets, including the one omitted from the list because it equals destPath.
     */
    final String[] folders;
    /**
     * Index in folders of the omitted entry, or -1 if none was omitted.
     */
    final int currentIndex;

    MoveChoiceListener(MoveNoteClickListener parent, String destPath,
            ArrayList choices, String[] folders, int currentIndex) {
        this.parent = parent;
        this.destPath = destPath;
        this.choices = choices;
        this.folders = folders;
        this.currentIndex = currentIndex;
    }

    @Override
    public void onClick(final DialogInterface dlg, int which) {
        dlg.cancel();
        // Index 0 is the header; picking it only reopens the current note or book.
        if (which == 0) {
            if ((parent.context instanceof FiiNote))
                ((FiiNote) parent.context).openNote(parent.notePath, true, parent.keepOpen);
            else if ((parent.context instanceof BrowserActivity))
                ((BrowserActivity) parent.context).setNotebook(parent.path);
            return;
        }
        // Moves every page name of the current book to destPath, the default target or Unfiled.
        if (which == 1) {
            final NotebookManager store = NoteRegistry.storeOf(parent.path);
            final String[] ids = store.listPageNames(NoteRegistry.stripSection(parent.path));
            NoteRegistry.moveNotesTask(parent.context, null, store, parent.path, destPath, ids);
            return;
        }
        // The second-to-last entry reopens the current view, then offers a folder picker in the
        // notes store for all the book's pages.
        if (which == choices.size() - 2) {
            if ((parent.context instanceof FiiNote))
                ((FiiNote) parent.context).openNote(parent.notePath, true, parent.keepOpen);
            else if ((parent.context instanceof BrowserActivity))
                ((BrowserActivity) parent.context).setNotebook(parent.path);

            final NotebookManager store = NoteRegistry.storeOf(parent.path);
            String[] ids = store.listPageNames(NoteRegistry.stripSection(parent.path));
            NoteRegistry.showFolderPicker(parent.context, null, parent.path, ids, true,
                    "##notes/");
            return;
        }
        // The last entry does the same for the archive store.
        if (which == choices.size() - 1) {
            if ((parent.context instanceof FiiNote))
                ((FiiNote) parent.context).openNote(parent.notePath, true, parent.keepOpen);
            else if ((parent.context instanceof BrowserActivity))
                ((BrowserActivity) parent.context).setNotebook(parent.path);

            final NotebookManager store = NoteRegistry.storeOf(parent.path);
            String[] ids = store.listPageNames(NoteRegistry.stripSection(parent.path));
            NoteRegistry.showFolderPicker(parent.context, null, parent.path, ids, true,
                    "##archive/");
            return;
        }

        // Recent items start at list index 2, so i is the list position of folders[k]. Reaching
        // the omitted index shifts which by one. For example, with folders A, B, C and
        // currentIndex 1, the list shows A at 2 and C at 3. When which is 3, i becomes 3 at B, so
        // which becomes 4, and C matches at i = 4. folders can be null only when there are no
        // recents, and then every index is handled above.
        int i = 1;
        String[] targets = folders;
        int j = targets.length;
        int k = 0;
        while (k < j) {
            String s = targets[k];
            // The recent entry equal to destPath is not in the list, so later positions shift by one
            if (++i == currentIndex + 2) {
                which++;
            } else if (which == i) {
                final NotebookManager store = NoteRegistry.storeOf(parent.path);
                final String[] ids = store.listPageNames(NoteRegistry.stripSection(parent.path));
                NoteRegistry.moveNotesTask(parent.context, null, store, parent.path, s, ids);
                return;
            }
            k++;
        }
    }
}
