/*
 * Switches FPT to manual mode by setting the flag in AppSettings, then refreshes the dialog so the
 * zoom icon is selected and the speed controls are greyed out.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class FptZoomListener implements View.OnClickListener {
    final FptDialog dialog;
    final Context context;
    FptZoomListener(FptDialog fpt, Context ctx) {
        dialog = fpt;
        context = ctx;
    }
    public final void onClick(View v) {
        AppSettings.setFptManual(true);
        dialog.applyModeState(context);
    }
}
