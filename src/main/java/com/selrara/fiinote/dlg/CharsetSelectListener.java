/*
 * Keeps the charset dialog's chosen index in step with its spinner, and redraws the text preview
 * after each selection.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.AdapterView;

final class CharsetSelectListener implements AdapterView.OnItemSelectedListener{
    final TxtCharsetDialog dialog;
    CharsetSelectListener(TxtCharsetDialog dlg) {
        dialog = dlg;
    }
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        dialog.selectedIndex = i;
        dialog.updatePreview();
    }
    /**
     * Nothing to do here: the last chosen index stays in force.
     */
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
