/*
 * Filter that rebuilds the launch strip: it puts nest_menu_layout into whichever host activity
 * owns the view and constructs a fresh LaunchPanel on it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class LaunchPanelOpener implements ViewFilter {
    LaunchPanelOpener()
    {
    }

    public final boolean filter(View view, boolean flag)
    {
        // The view's context is unwrapped through CommonUtils before the cast; a context that does
        // not reduce to an Activity makes the cast throw.
        Activity activity = (Activity)CommonUtils.getBaseContextIfThemed(view.getContext());
        if (activity instanceof FiiNote) {
            ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_layout, false, true, null, false);
        }
        else if (activity instanceof BrowserActivity) {
            ((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_layout, false, true, null, false);
        }
        else if (activity instanceof CalendarActivity) {
            ((CalendarActivity)activity).pageView.showMenu(R.layout.nest_menu_layout, false, true, null, false);
        }
        // LaunchPanel is built after the layout is shown, because its constructor finds its views
        // by id.
        new LaunchPanel(activity);
        return false;
    }
}
