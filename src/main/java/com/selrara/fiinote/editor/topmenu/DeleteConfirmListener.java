/*
 * Runs when the delete prompt is confirmed: it closes the top menu and deletes the current drawing
 * selection, reaching the editor through the handler's scroll view.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class DeleteConfirmListener implements View.OnClickListener {

    DeleteConfirmListener(SelectionMenuHandler selectionmenuhandler) {
        this.handler = selectionmenuhandler;
    }

    @Override
    public final void onClick(View view) {
        handler.scrollView.editor.topMenu.dismiss();
        handler.scrollView.editor.editor.drawHandler.deleteSelection();
    }

    final SelectionMenuHandler handler;
}
