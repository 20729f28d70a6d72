/*
 * Click handler that hides the symbols label and shows the menu's symbols view in its place. It
 * fills that view with the symbols held by SymbolStore.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.config.SymbolStore;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ShowSymbolsClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    ShowSymbolsClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        ((TextView) note.findViewById(R.id.symbols)).setVisibility(View.GONE);
        // Each click reloads the items from the store into the now visible view.
        menu.symbolsView.setVisibility(View.VISIBLE);
        menu.symbolsView.setCharItems(SymbolStore.getInstance().getSymbols());
    }
}
