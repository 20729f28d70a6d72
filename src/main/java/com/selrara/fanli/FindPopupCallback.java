/*
 * Handles the find popup's choice: item 0 finds in the page, and any other index searches in the
 * browser. Returning true reports the click as handled.
 */
package com.selrara.fanli;

import com.selrara.fiinote.commonviews.ListPopupCallback;

final class FindPopupCallback implements ListPopupCallback {
    final FindMenuListener owner;

    FindPopupCallback(FindMenuListener fm) {
        owner = fm;
    }

    @Override
    public final boolean onItemClicked(int index) {
        if (index == 0) {
            SearchWindow.findInPage(owner.owner);
        } else {
            SearchWindow.searchInBrowser(owner.owner);
        }
        return true;
    }

    @Override
    public final void onDismissed() {
    }
}
