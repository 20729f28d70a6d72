/*
 * Group-all button of the lag dialog. It asks the draw handler to group everything, then sets
 * lastTouchTime to now. That positive value re-arms the renderer's lag check.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;

final class LagDialogOkListener implements DialogInterface.OnClickListener {
    final LagDialogClickListener parent;

    LagDialogOkListener(LagDialogClickListener owner) {
        this.parent = owner;
    }

    @Override 
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.panel.view.drawHandler.groupAll();
        ((FiiNote) this.parent.panel.host).lastTouchTime = System.currentTimeMillis();
    }
}
