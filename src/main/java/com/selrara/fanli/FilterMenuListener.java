/*
 * Click handler that opens the filter menu layout through the FiiNote activity's scroll view and
 * binds a FilterPanel to it, using the window's shared filter state.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class FilterMenuListener implements View.OnClickListener {
    final SearchWindow owner;

    FilterMenuListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // Precondition: the owning activity must be a FiiNote for these casts to succeed.
        View menu = ((FiiNote) owner.activity).scrollView.showMenu(R.layout.nest_menu_filter,
                true, true, ((FiiNote) owner.activity).scrollView.menuAnchor, true);
        new FilterPanel(owner.activity, menu, owner, owner.filterState);
    }
}
