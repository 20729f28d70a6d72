/*
 * Recolors eleven text views of the usage menu layout to black when apply gets that layout id. For
 * any other id it does nothing.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the usage menu layout.
 */
public final class UsageMenuTheme implements ThemeApplier {

    @Override
    public final void apply(View view, int layoutResId) {
        // Ids are resolved only within the given view, so the same id8066 lookup in the widget
        // menu applier works on whatever that other layout holds. Each view here must exist and be
        // a TextView, or the call throws.
        if (layoutResId == R.layout.nest_menu_usage_layout) {
            ((TextView) view.findViewById(R.id.id8066)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.home_page_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.click_to_edit_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8071)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8072)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8073)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_red_cursor_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_left_handed_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_full_screen_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_lockpattern_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_notification_txt)).setTextColor(Color.BLACK);
        }
    }
}
