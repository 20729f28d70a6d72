/*
 * Sets fourteen text views of the widget menu layout to black, the id8066 view and the
 * widget_NN_txt views, and only when apply gets that layout id.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the widget menu layout.
 */
public final class WidgetMenuTheme implements ThemeApplier {

    @Override
    public final void apply(View view, int layoutResId) {
        // Each view is found by its own id and cast to TextView unchecked. A layout that lacks one
        // of them, or holds another view type under it, makes apply throw before the remaining
        // views are recolored, and the earlier ones stay black.
        if (layoutResId == R.layout.nest_menu_widget) {
            ((TextView) view.findViewById(R.id.id8066)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_21_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_22_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_31_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_41_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_42_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_24_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_33_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_34_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_36_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_44_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_46_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_55_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.widget_66_txt)).setTextColor(Color.BLACK);
        }
    }
}
