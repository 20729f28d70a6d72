/*
 * Sets the two text views of the template menu layout to black, and only for that layout id.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the template menu layout.
 */
public final class TemplateMenuTheme implements ThemeApplier {

    @Override
    public final void apply(View view, int layoutResId) {
        // Both lookups must find TextViews, or the call throws.
        if (layoutResId == R.layout.nest_menu_template_layout) {
            ((TextView) view.findViewById(R.id.id8153)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.help_template)).setTextColor(Color.BLACK);
        }
    }
}
