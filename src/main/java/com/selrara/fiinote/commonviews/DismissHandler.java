/*
 * Dismisses the popup held by the given TipPopup whenever any message arrives on this handler.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler
{
    final TipPopup dialog;

    DismissHandler(TipPopup popup) {
        this.dialog = popup;
    }

    @Override
    public final void handleMessage(Message message) {
        // Any exception the dismissal throws is swallowed, so handling a message never fails.
        try {
            this.dialog.popup.dismiss();
        }
        catch (Exception ignored) {
        }
    }
}
