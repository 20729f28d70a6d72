/*
 * Resets the panel's colour to a fixed value and its alpha to 0, then closes whichever menu the
 * host activity shows: FiiNote's scroll view, CalendarActivity's page view or BrowserActivity's
 * scroll frame. For any other activity, the values are still reset but no menu is closed.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ResetColorClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;
    final Activity activity;

    ResetColorClickListener(ColorPickerPanel itemColorPicker, Activity context) {
        super();
        this.owner = itemColorPicker;
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        this.owner.color = -13290187;
        this.owner.alpha = 0;
        if((this.activity instanceof FiiNote)) {
            ((FiiNote)this.activity).scrollView.close(true);
        }
        else if((this.activity instanceof CalendarActivity)) {
            ((CalendarActivity)this.activity).pageView.closeMenu(true);
        }
        else {
            if (!(this.activity instanceof BrowserActivity)) return;
            ((BrowserActivity) this.activity).scrollFrame.closeMenu(true);
        }
    }
}
