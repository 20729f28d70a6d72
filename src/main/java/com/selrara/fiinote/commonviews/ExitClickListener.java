/*
 * Forwards a tap on the lock window's exit button to LockController.onBack, which either closes
 * the overlay or finishes the activity.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    final LockController controller;

    ExitClickListener(LockController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.onBack();
    }
}
