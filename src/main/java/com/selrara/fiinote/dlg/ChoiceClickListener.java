/*
 * Handles a pick in the first-day choice list: it stores the chosen index on the outer settings
 * owner, shows that weekday's name in the parent's text view, then closes the list.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final FirstDayClickListener parent;

    ChoiceClickListener(FirstDayClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.parent.firstDay = which;
        // The item index is used directly as an index into weekdayNames, so the choice list must
        // use the same order.
        parent.view.setText(AppSettings.weekdayNames[parent.parent.firstDay]);
        dialog.dismiss();
    }
}
