/*
 * Positive-button handler for the help dialog that MenuItemSelectListener shows for spinner
 * position 6. It first closes the side menu of the current activity, then asks ShortcutHelper to
 * add a shelf shortcut with a fixed id string and a label taken from resources.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.gartabex.freenote.R;

final class HelpDialogListener implements DialogInterface.OnClickListener {
    final MenuItemSelectListener parent;

    HelpDialogListener(MenuItemSelectListener itemSelectListener) {
        this.parent = itemSelectListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only FiiNote, BrowserActivity and CalendarActivity close their side menu; any other activity
        // still gets the shortcut.
        if (this.parent.activity instanceof FiiNote) {
            ((FiiNote) this.parent.activity).scrollView.closeMenu(true);
        } else if (this.parent.activity instanceof BrowserActivity) {
            ((BrowserActivity) this.parent.activity).scrollFrame.closeMenu(true);
        } else if (this.parent.activity instanceof CalendarActivity) {
            ((CalendarActivity) this.parent.activity).pageView.closeMenu(true);
        }
        // The parent listener's activity serves both as the context for the shortcut and as the
        // source of the label string.
        ShortcutHelper.addShelfShortcut(this.parent.activity, "31", this.parent.activity.getString(R.string.fl_ssm));
    }
}
