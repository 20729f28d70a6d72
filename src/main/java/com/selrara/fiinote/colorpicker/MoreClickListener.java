/*
 * A click on the "more" link closes the brush popup and opens FiiNote's full colour picker with
 * the arguments 3, -16777216 and 255.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.editor.FiiNote;

final class MoreClickListener implements View.OnClickListener {
    final ColorPickerPopup owner;
    final PopupWindow window;

    MoreClickListener(ColorPickerPopup owner, PopupWindow window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        this.window.dismiss();
        ((FiiNote) this.owner.context).scrollView.showColorPicker(3, -16777216, 255);
    }
}
