/*
 * Switches FPT to automatic mode by clearing the manual flag in AppSettings, then refreshes the
 * dialog so the next icon is selected and the speed controls are enabled.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class FptNextListener implements View.OnClickListener {
    final FptDialog dialog;
    final Context context;
    FptNextListener(FptDialog fpt, Context ctx) {
        dialog = fpt;
        context = ctx;
    }
    public final void onClick(View v) {
        AppSettings.setFptManual(false);
        dialog.applyModeState(context);
    }
}
