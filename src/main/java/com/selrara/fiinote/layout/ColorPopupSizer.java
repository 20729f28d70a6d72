/*
 * Sizes the color popup after inflation. For the color_popup layout, it gives the text and
 * highlight preview labels 9dp padding and 12-unit scaled text, sets the opacity seekbar's size
 * and padding, and sizes four color containers identically: two for text and two for highlight.
 * Every dimension is a dp value multiplied by AppSettings.density and truncated to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.CustomSeekbar;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ColorPopupSizer implements LayoutAdjuster {

    @Override
    public void adjust(View root, int layoutResId) {
        if (layoutResId != R.layout.color_popup) return;

        TextView tv=(TextView)root.findViewById(R.id.text_preview);
        tv.setPadding((int)(9*AppSettings.density), (int)(9*AppSettings.density), (int)(9*AppSettings.density),  (int)(9*AppSettings.density));
        // setTextSize reads 12*density/spDensity as sp, so the final pixel size depends on how
        // spDensity relates to the display's scaled density.
        tv.setTextSize(12*AppSettings.density/AppSettings.spDensity);

        CustomSeekbar css=(CustomSeekbar)root.findViewById(R.id.opacitySeekbar);
        // The 14dp side padding lies inside the 162dp width, leaving 134dp between the paddings;
        // at density 2 the seekbar is 324px wide with 28px of padding on each side.
        css.setPadding((int)(14*AppSettings.density), 0, (int)(14*AppSettings.density), 0);
        LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams)css.getLayoutParams();
        llp.width=(int)(162*AppSettings.density);
        llp.height=(int)(40*AppSettings.density);
        css.setLayoutParams(llp);

        ColorViewContainer cvc=(ColorViewContainer)root.findViewById(R.id.text_container1);
        // Each container is 176dp by 40dp with a 3dp left margin and 4dp left padding. At density
        // 1.5 that is 264 by 60px, a 4px margin (4.5 truncated) and 6px of padding.
        cvc.setPadding((int)(4*AppSettings.density), 0, 0, 0);
        llp=(LinearLayout.LayoutParams)cvc.getLayoutParams();
        llp.width=(int)(176*AppSettings.density);
        llp.height=(int)(40*AppSettings.density);
        llp.leftMargin=(int)(3*AppSettings.density);
        cvc.setLayoutParams(llp);

        // The same values repeat in all four container blocks, so changing one block alone makes
        // that container differ from the other three.
        cvc=(ColorViewContainer)root.findViewById(R.id.text_container2);
        cvc.setPadding((int)(4*AppSettings.density), 0, 0, 0);
        llp=(LinearLayout.LayoutParams)cvc.getLayoutParams();
        llp.width=(int)(176*AppSettings.density);
        llp.height=(int)(40*AppSettings.density);
        llp.leftMargin=(int)(3*AppSettings.density);
        cvc.setLayoutParams(llp);

        tv=(TextView)root.findViewById(R.id.highlight_preview);
        tv.setPadding((int)(9*AppSettings.density), (int)(9*AppSettings.density), (int)(9*AppSettings.density),  (int)(9*AppSettings.density));
        tv.setTextSize(12*AppSettings.density/AppSettings.spDensity);

        cvc=(ColorViewContainer)root.findViewById(R.id.highlight_container1);
        cvc.setPadding((int)(4*AppSettings.density), 0, 0, 0);
        llp=(LinearLayout.LayoutParams)cvc.getLayoutParams();
        llp.width=(int)(176*AppSettings.density);
        llp.height=(int)(40*AppSettings.density);
        llp.leftMargin=(int)(3*AppSettings.density);
        cvc.setLayoutParams(llp);

        cvc=(ColorViewContainer)root.findViewById(R.id.highlight_container2);
        cvc.setPadding((int)(4*AppSettings.density), 0, 0, 0);
        llp=(LinearLayout.LayoutParams)cvc.getLayoutParams();
        llp.width=(int)(176*AppSettings.density);
        llp.height=(int)(40*AppSettings.density);
        llp.leftMargin=(int)(3*AppSettings.density);
        cvc.setLayoutParams(llp);
    }
}
