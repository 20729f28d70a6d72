/*
 * Recolors twelve views of the smile menu layout to black when that layout id is passed, and does
 * nothing for other ids.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.gartabex.freenote.R;

/**
 * Black text for the smile menu layout.
 */
public final class SmileMenuTheme implements ThemeApplier {

    /**
     * The id check lets callers make the same call for any layout, and only the smile menu is
     * changed.
     */
    @Override
    public final void apply(View view, int layoutResId) {
        // Five link views are cast to UnderlineTextView rather than TextView, so they must have
        // that type in the layout. An id that is not found yields null and a NullPointerException.
        if (layoutResId == R.layout.nest_menu_smile_layout) {
            ((TextView) view.findViewById(R.id.todo)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.bookmark)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.bulletleft)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.bulletright)).setTextColor(Color.BLACK);
            ((UnderlineTextView) view.findViewById(R.id.bklink)).setTextColor(Color.BLACK);
            ((UnderlineTextView) view.findViewById(R.id.wwwlink)).setTextColor(Color.BLACK);
            ((UnderlineTextView) view.findViewById(R.id.pagelink)).setTextColor(Color.BLACK);
            ((UnderlineTextView) view.findViewById(R.id.pllink)).setTextColor(Color.BLACK);
            ((UnderlineTextView) view.findViewById(R.id.morelink)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.symbols)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.em_info)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.em_tricks)).setTextColor(Color.BLACK);
        }
    }
}
