/*
 * Maps a clicked popup row to an action on the browser's selection. The first rows move the
 * selection into the given notebook paths in order. The next two rows move it to the notes and
 * archive folders. The row after those deletes it.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.commonviews.ListPopupCallback;

/** Popup callback listing the given notebooks, then the notes and archive folders, then a last action. */
final class FolderChoiceListener implements ListPopupCallback {
    final BrowserActivity activity;
    final String[] paths;

    FolderChoiceListener(BrowserActivity activity, String[] paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final boolean onItemClicked(int i) {
        // After the loop, path equals the number of notebook paths. For example, with two paths,
        // row 2 moves to notes, row 3 to archive and row 4 deletes.
        int path;
        if (this.paths == null || this.paths.length <= 0) {
            path = 0;
        } else {
            path = 0;
            for (String str : this.paths) {
                if (i == path++) {
                    this.activity.moveSelected(str);
                    return true;
                }
            }
        }
        if (i == path) {
            this.activity.moveSelected("##notes/");
            return true;
        } else if (i == path + 1) {
            this.activity.moveSelected("##archive/");
            return true;
        } else if (i != path + 2) {
            // Rows beyond the delete row do nothing, but the click still counts as handled, as
            // every branch returns true.
            return true;
        } else {
            this.activity.deleteSelected();
            return true;
        }
    }

}
