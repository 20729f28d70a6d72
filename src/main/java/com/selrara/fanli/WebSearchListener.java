package com.selrara.fanli;

import android.view.View;

final class WebSearchListener implements View.OnClickListener {
    final SearchWindow owner;

    WebSearchListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // Searches the notes for the typed text instead of the shops.
        SearchWindow.searchInBrowser(owner);
    }
}
