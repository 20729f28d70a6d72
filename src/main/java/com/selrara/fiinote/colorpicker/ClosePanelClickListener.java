/*
 * Click handler that zeroes the owning panel's alpha and then closes the FiiNote activity's scroll
 * view. The activity passed in must be a FiiNote or the cast fails.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class ClosePanelClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;
    final Activity activity;

    ClosePanelClickListener(ColorPickerPanel itemColorPicker, Activity context) {
        super();
        this.owner = itemColorPicker;
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        this.owner.alpha = 0;
        ((FiiNote)this.activity).scrollView.close(true);
    }
}
