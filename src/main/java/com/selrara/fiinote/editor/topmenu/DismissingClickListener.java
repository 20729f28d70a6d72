/*
 * Click wrapper used by ActionPopupMenu: it passes each click to the caller's listener and then
 * dismisses the popup.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class DismissingClickListener implements View.OnClickListener {

    DismissingClickListener(ActionPopupMenu actionpopupmenu,
                            View.OnClickListener onclicklistener) {
        menu = actionpopupmenu;
        listener = onclicklistener;
    }

    @Override
    public final void onClick(View view) {
        // The wrapped listener runs before dismiss, so it handles the click while the popup is
        // still showing.
        listener.onClick(view);
        menu.dismiss();
    }

    final ActionPopupMenu menu;
    final View.OnClickListener listener;
}
