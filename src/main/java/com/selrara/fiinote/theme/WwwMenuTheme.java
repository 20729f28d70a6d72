/*
 * Sets five text views of the www layout to black when that layout id is given: the id8184 view
 * and the http, mailto, file and tel text views.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the www link layout.
 */
public final class WwwMenuTheme implements ThemeApplier {

    @Override
    public final void apply(View view, int layoutResId) {
        // Any of the five ids missing makes the call throw.
        if (layoutResId == R.layout.www) {
            ((TextView) view.findViewById(R.id.id8184)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.http_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.mailto_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.file_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.tel_txt)).setTextColor(Color.BLACK);
        }
    }
}
