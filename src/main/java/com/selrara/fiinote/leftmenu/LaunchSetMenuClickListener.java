/*
 * Click handler that opens the launch-settings submenu on whichever of the three host activities
 * is current. Each host exposes its menu container under a different field, so the activity type
 * is tested in turn, and any other activity gets no menu.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class LaunchSetMenuClickListener implements View.OnClickListener {
    final MainMenuBinder binder;

    LaunchSetMenuClickListener(MainMenuBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onClick(View view) {
        if (binder.activity instanceof FiiNote) {
            ((FiiNote) binder.activity).scrollView.showMenu(R.layout.nest_menu_launch_set_layout, false, true, LaunchPanel.DEFAULT_HANDLER, false);
        } else if (binder.activity instanceof BrowserActivity) {
            ((BrowserActivity) binder.activity).scrollFrame.showMenu(R.layout.nest_menu_launch_set_layout, false, true, LaunchPanel.DEFAULT_HANDLER, false);
        } else if (binder.activity instanceof CalendarActivity) {
            ((CalendarActivity) binder.activity).pageView.showMenu(R.layout.nest_menu_launch_set_layout, false, true, LaunchPanel.DEFAULT_HANDLER, false);
        }
        // The panel is built only after showMenu has been asked for the nested layout, and it is
        // created even when the activity matched no host type.
        new LaunchSettingsPanel(binder.activity);
    }
}
