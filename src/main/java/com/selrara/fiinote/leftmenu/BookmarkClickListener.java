/*
 * Flips the search panel's bookmark toggle when its button or label is clicked; setBookmarkMode
 * then enables or disables the other controls to match.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class BookmarkClickListener implements View.OnClickListener
{
    final SearchPanel panel;

    BookmarkClickListener(SearchPanel panel){
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        boolean set = !panel.bookmarkButton.isSelected();
        panel.setBookmarkMode(set);
    }
}
