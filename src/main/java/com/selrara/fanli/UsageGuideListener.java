/*
 * Click handler that hides the keyboard, opens the usage menu layout in whichever host activity
 * owns the window, and then builds a SettingsPanel3 for that activity.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.leftmenu.SettingsPanel3;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class UsageGuideListener implements View.OnClickListener {
    final SearchWindow owner;

    UsageGuideListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        CommonUtils.hideKeyboard(owner.searchInput);
        // Each host type keeps its menu container in a different field. An activity of none of
        // these three types opens no menu.
        if (owner.activity instanceof FiiNote) {
            ((FiiNote) owner.activity).scrollView.showMenu(R.layout.nest_menu_usage_layout,
                    true, true, SettingsPanel2.settingsOpener, false);
        } else if (owner.activity instanceof BrowserActivity) {
            ((BrowserActivity) owner.activity).scrollFrame.showMenu(R.layout.nest_menu_usage_layout,
                    true, true, SettingsPanel2.settingsOpener, false);
        } else if (owner.activity instanceof CalendarActivity) {
            ((CalendarActivity) owner.activity).pageView.showMenu(R.layout.nest_menu_usage_layout,
                    true, true, SettingsPanel2.settingsOpener, false);
        }
        // This runs for every host, including one where no menu was opened.
        new SettingsPanel3(owner.activity);
    }
}
