/*
 * For the dlg_custom_zoom layout, sizes the zoom entry row and the add-to-list option below it.
 * The row gets a 100dp zoom field with 16-unit scaled text and a matching label. Below it come a
 * 10dp gap above the option row and a 38dp-high checkbox icon beside 13-unit scaled text.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class CustomZoomDialogSizer implements LayoutAdjuster {
    @Override
    public void adjust(View root, int layoutResId) {
        if (layoutResId != R.layout.dlg_custom_zoom) return;
        LinearLayout ll = (LinearLayout) root.findViewById(R.id.id8226);
        // Bottom padding stays at 0 while the other three sides get 10dp.
        ll.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density), 0);

        EditText et = (EditText) root.findViewById(R.id.zoom);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) et.getLayoutParams();
        llp.width = (int) (100 * AppSettings.density);
        llp.height = -2;
        et.setLayoutParams(llp);
        et.setTextSize(16 * AppSettings.density / AppSettings.spDensity);

        TextView tv = (TextView) root.findViewById(R.id.id8227);
        tv.setTextSize(16 * AppSettings.density / AppSettings.spDensity);
        // The option row matches its parent's width and wraps its height; the 10dp top margin is
        // its only gap from the zoom row.
        ll = (LinearLayout) root.findViewById(R.id.id8228);
        llp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        llp.width = -1;
        llp.height = -2;
        llp.topMargin = (int) (10 * AppSettings.density);
        ll.setLayoutParams(llp);

        ImageView civ = (ImageView) root.findViewById(R.id.set_add_to_list);
        // The icon is density-refreshed first, then padded and sized, like the other checkbox icons.
        CommonUtils.refreshDensity(civ);
        civ.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
        llp = (LinearLayout.LayoutParams) civ.getLayoutParams();
        llp.width = -2;
        // Icon and text both get a 38dp height; at density 2 each is 76px.
        llp.height = (int) (38 * AppSettings.density);
        civ.setLayoutParams(llp);

        tv = (TextView) root.findViewById(R.id.set_add_to_list_txt);
        llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // A zero width in a LinearLayout leaves the text's width to any layout weight from the
        // XML; without a weight it gets no width.
        llp.width = 0;
        llp.height = (int) (38 * AppSettings.density);
        tv.setLayoutParams(llp);
        tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
    }
}
