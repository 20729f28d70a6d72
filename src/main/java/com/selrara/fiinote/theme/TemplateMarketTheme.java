/*
 * Turns the template market title black when apply receives that layout's id, and ignores other
 * ids.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the template market layout.
 */
public final class TemplateMarketTheme implements ThemeApplier {

    @Override
    public final void apply(View view, int layoutResId) {
        // A missing tm_title view makes this line throw.
        if (layoutResId == R.layout.template_market) {
            ((TextView) view.findViewById(R.id.tm_title)).setTextColor(Color.BLACK);
        }
    }
}
