/*
 * Dismiss listener set on the ActionPopupMenu's window; it holds the menu but does nothing when
 * the popup closes.
 */
package com.selrara.fiinote.editor.topmenu;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    PopupDismissListener(ActionPopupMenu actionpopupmenu) {
        menu = actionpopupmenu;
    }

    @Override
    public final void onDismiss() {
    }

    final ActionPopupMenu menu;
}
