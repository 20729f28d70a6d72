/*
 * Click handler that reapplies the theme, records the current notebook as the last page and then
 * reapplies icon colors, in that order.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class ResetClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    ResetClickListener(BrowserActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        activity.applyTheme();
        AppSettings.setLastPage(activity.notebookPath);
        activity.applyIconColors();
    }
};
