/*
 * Once the login dialog is shown, hands control to bindButtons; this is the path used from API
 * level 8.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class LinkAccountShowListener implements DialogInterface.OnShowListener {
    final LinkAccountDialog owner;

    LinkAccountShowListener(LinkAccountDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        owner.bindButtons();
    }
}
