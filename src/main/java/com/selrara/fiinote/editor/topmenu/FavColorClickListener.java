/*
 * Applies a pick from the favorite-color popup to the open page. The clicked slot becomes a
 * favorite code on the page's entry, which is saved under the registry lock before the favorite
 * notice and page info refresh.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.util.CommonUtils;

final class FavColorClickListener implements View.OnClickListener {
    final TopMenuController owner;
    final int[] favIds;
    /**
     * Favorite code the page had when the popup was built. Slots below it map straight to codes,
     * and later slots skip it.
     */
    final int favCount;

    FavColorClickListener(TopMenuController controller, int[] ids, int current) {
        super();
        owner = controller;
        favIds = ids;
        favCount = current;
    }

    @Override
    public final void onClick(View v) {
        int id = CommonUtils.indexOfInt(favIds, v.getId());
        if ((AppSettings.editorState == null) || (id == -1)) return;
        NotebookManager ns = NoteRegistry.storeOf(AppSettings.editorState.category);
        NoteEntry fe = ns.getPage(AppSettings.editorState.noteName);
        if (fe != null) {
            synchronized (NoteRegistry.lock) {
                // Example: with old code 3, slot 0 is remove (code 0) and slots 1 and 2 give codes
                // 1 and 2. Slot 3 holds the next color and gives code 4. With old code 0 there is
                // no remove slot, so slot 0 gives code 1.
                if (id < favCount) {
                    fe.category = id;
                } else {
                    fe.category = id + 1;
                }
                fe.syncTime = System.currentTimeMillis();
                ns.saveAll(owner.editor);
            }
            FavNotifier.showFavorite(owner.editor, fe);
            owner.editor.refreshPageInfo();
        }
    }

}
