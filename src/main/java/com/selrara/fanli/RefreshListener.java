package com.selrara.fanli;

import android.view.View;

final class RefreshListener implements View.OnClickListener {
    final SearchWindow owner;

    RefreshListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // The search field's clear button: empties the text and brings the keyboard back.
        SearchWindow.clearSearch(owner);
    }
}
