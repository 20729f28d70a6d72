/*
 * Keeps the finger-touch spinner and the gesture option consistent with the palm-rejection
 * spinner.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.selrara.fiinote.util.CommonUtils;

final class PalmRejectedSelectedListener implements AdapterView.OnItemSelectedListener {
    final StylusSettingsDialog owner;
    final Spinner fingerSpinner;
    final CheckedTextView gestureView;

    PalmRejectedSelectedListener(StylusSettingsDialog owner, Spinner fingerSpinner, CheckedTextView gestureView) {
        this.owner = owner;
        this.fingerSpinner = fingerSpinner;
        this.gestureView = gestureView;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 turns palm rejection off, so finger touch is forced back to pen (position 0),
        // and the gesture option is checked and locked.
        if (position == 0) {
            if (fingerSpinner.getSelectedItemPosition() != 0) {
                fingerSpinner.setSelection(0);
            }
            gestureView.setChecked(true);
            CommonUtils.setEnabledWithAlpha(gestureView, false);
        } else {
            // Any other position unlocks the gesture option and leaves it unchecked.
            gestureView.setChecked(false);
            CommonUtils.setEnabledWithAlpha(gestureView, true);
            // Choosing "forever" (5) while fingers still draw as pen moves finger touch to
            // position 3, "nothing", so the pen-with-forever combination is avoided.
            if (position == 5 && fingerSpinner.getSelectedItemPosition() == 0) {
                fingerSpinner.setSelection(3);
            }
        }
    }
}
