/*
 * Opens the terms page on the app's default host through CommonUtils, using the register dialog's
 * activity as the context.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class TermsClickListener implements View.OnClickListener {
    final RegisterDialog dialog;

    TermsClickListener(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CommonUtils.openUrl(dialog.activity, "https://" + AppSettings.defaultHost + "/#/terms");
    }
}
