/*
 * Resizes the cache dialog after inflation: for the dlg_cache layout only, it pads the outer
 * LinearLayout by 10dp on each side and sets the auto-delete checkbox's text size.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class CacheDialogSizer implements LayoutAdjuster {
    @Override
    public final void adjust(View root, int layoutResId) {
        if (layoutResId != R.layout.dlg_cache) return;

        LinearLayout ll=(LinearLayout)root.findViewById(R.id.id8101);
        ll.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density));
        CheckedTextView ctv=(CheckedTextView)root.findViewById(R.id.auto_del_offline);
        // setTextSize takes this value as sp; with density 2 and spDensity 2 it is 13.
        ctv.setTextSize(13*AppSettings.density/AppSettings.spDensity);
    }
}
