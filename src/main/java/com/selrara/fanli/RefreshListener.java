package com.selrara.fanli;

import android.view.View;

final class RefreshListener implements View.OnClickListener {
    final SearchWindow owner;

    RefreshListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // Re-runs the owner's refresh on click.
        owner.refresh();
    }
}
