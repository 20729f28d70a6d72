/*
 * Scales paddings, widths and text sizes by AppSettings.density in a view built from
 * R.layout.dlg_urls, and returns without change for any other layout id.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class UrlsDialogStyler implements LayoutAdjuster {

    @Override
    public void adjust(View view, int layoutResId) {
        if (layoutResId != R.layout.dlg_urls) return;
        final float density = AppSettings.density;
        // Text sizes are divided by spDensity because setTextSize(float) reads its value as sp;
        // with density 2 and spDensity 2.4, a size of 16 becomes about 13.3 sp.
        final float spDensity = AppSettings.spDensity;
        ((LinearLayout) view.findViewById(R.id.id8062)).setPadding((int) (15 * density), (int) (10 * density), (int) (15 * density), 0);
        TextView tv = view.findViewById(R.id.id8063);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // The label id8063 gets a fixed 80 dp width, 120 px at density 1.5, whatever its text
        // length.
        layoutParams.width = (int) (80 * density);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(16 * density / spDensity);
        ((EditText) view.findViewById(R.id.title)).setTextSize(16 * density / spDensity);
        ((TextView) view.findViewById(R.id.url)).setTextSize(16 * density / spDensity);
        tv = view.findViewById(R.id.space_used);
        layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // space_used spans the full width with 10 dp above and below it, and its text is set at 14
        // rather than 16.
        layoutParams.topMargin = (int) (10 * density);
        layoutParams.bottomMargin = (int) (10 * density);
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(14 * density / spDensity);
    }
}
