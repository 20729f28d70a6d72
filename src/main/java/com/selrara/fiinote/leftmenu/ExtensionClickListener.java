/*
 * Handles taps on the launch strip's extension button by switching the host activity's menu area
 * to the launch settings layout and building a LaunchSettingsPanel on it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ExtensionClickListener implements View.OnClickListener
{
    final LaunchPanel panel;
    final Activity activity;

    ExtensionClickListener(LaunchPanel launchPanel, Activity activity)
    {
        panel = launchPanel;
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        // The layout must be on screen before LaunchSettingsPanel is constructed, because that
        // constructor finds its views by id in the activity. DEFAULT_HANDLER is passed as the
        // filter, so the launch strip can be rebuilt from this screen.
        if(activity instanceof FiiNote)
        {
            ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_launch_set_layout, false, true, panel.DEFAULT_HANDLER, false);
        }
        else if(activity instanceof BrowserActivity)
        {
            ((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_launch_set_layout, false, true, panel.DEFAULT_HANDLER, false);
        }
        else if(activity instanceof CalendarActivity)
        {
            ((CalendarActivity)activity).pageView.showMenu(R.layout.nest_menu_launch_set_layout, false, true, panel.DEFAULT_HANDLER, false);
        }
        new LaunchSettingsPanel(activity);
        return;
    }
}
