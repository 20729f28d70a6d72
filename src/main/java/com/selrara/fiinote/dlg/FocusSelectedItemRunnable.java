/*
 * Moves focus to the register dialog's server list and puts an error marker on the text of its
 * selected row.
 */
package com.selrara.fiinote.dlg;

import android.widget.TextView;

final class FocusSelectedItemRunnable implements Runnable {
    final RegisterDialog dialog;

    FocusSelectedItemRunnable(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.serverList.setFocusable(true);
        dialog.serverList.setFocusableInTouchMode(true);
        dialog.serverList.requestFocus();
        // Any failure here, such as having no selected view yet, is swallowed, so only the focus
        // change takes effect.
        try {
            ((TextView) dialog.serverList.getSelectedView().findViewById(android.R.id.text1)).setError("");
        } catch (Exception e) {}
    }
}
