/*
 * Maps a position picked in a list popup to a copy target: first each folder in the given array,
 * in order, then two fixed targets after them.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.commonviews.ListPopupCallback;

final class FolderPickListener implements ListPopupCallback {
    final BrowserActivity activity;
    final String[] folders;

    FolderPickListener(BrowserActivity activity, String[] folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public final boolean onItemClicked(int position) {
        int idx = 0;
        if (folders != null && folders.length > 0)
            for (String path : folders) {
                if (position == idx++) {
                    activity.copySelected(path);
                    return true;
                }
            }
        // With two folders, position 2 copies to ##notes/ and 3 to ##archive/; any later position
        // copies nothing but still reports the click as handled.
        if (position == idx) activity.copySelected("##notes/");
        else if (position == ++idx) activity.copySelected("##archive/");
        return true;
    }

    @Override
    public final void onDismissed() {
    }
}
