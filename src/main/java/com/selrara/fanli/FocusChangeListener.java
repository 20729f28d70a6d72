/*
 * Adjusts the search top bar when the search input gains or loses focus, but only while the
 * results view is visible.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

final class FocusChangeListener implements View.OnFocusChangeListener {
    final SearchWindow owner;

    FocusChangeListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (owner.resultsView.getVisibility() == View.VISIBLE) {
            // With focus, the cancel button turns into a search-go button, the clear button shows
            // only when there is text, and the right padding is dropped.
            if (hasFocus) {
                owner.cancelButton.setVisibility(View.VISIBLE);
                owner.cancelButton.setTextColor(Paints.colorFg);
                owner.cancelButton.setText(android.R.string.search_go);
                owner.clearSearchButton.setVisibility(owner.searchInput.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                owner.topBar.setPadding(owner.topBar.getPaddingLeft(), 0, 0, 0);
            } else {
                // Without focus, both buttons are hidden and a right padding of 12 density-scaled
                // pixels takes their place.
                owner.cancelButton.setVisibility(View.GONE);
                owner.clearSearchButton.setVisibility(View.INVISIBLE);
                owner.topBar.setPadding(owner.topBar.getPaddingLeft(), 0,
                        (int) (12 * AppSettings.density), 0);
            }
        }
    }
}
