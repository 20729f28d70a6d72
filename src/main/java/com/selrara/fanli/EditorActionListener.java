/*
 * Keyboard action handler for the search input: the search action switches the window into search
 * mode and consumes the event.
 */
package com.selrara.fanli;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {

    final SearchWindow owner;

    EditorActionListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Passes (true, false), unlike the show-search button, which passes (true, true).
            owner.setSearchMode(true, false);
            return true;
        }
        // Any other action is left to default handling.
        return false;
    }
}
