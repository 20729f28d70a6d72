/*
 * Scales the command bar built from cmd_bar. The bar fills its FrameLayout parent's width, wraps
 * its height and sits 36dp from the top. Five text buttons get 14-unit scaled text with minimum
 * sizes of 44dp wide by 38dp high. Only the command text and OK text have their layout params
 * changed; the cancel, fourth and fifth buttons keep their XML params and get just padding,
 * minimums and text size.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class CommandBarSizer implements LayoutAdjuster {

    @Override
    public void adjust(View root, int layoutResId) {
        if (layoutResId != R.layout.cmd_bar) return;
        RelativeLayout ll=(RelativeLayout)root.findViewById(R.id.cmd_bar);
        FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)ll.getLayoutParams();
        lp.width=-1;
        lp.height=-2;
        lp.topMargin=(int)(36*AppSettings.density);
        ll.setLayoutParams(lp);

        TextView tv=(TextView)root.findViewById(R.id.cmd_txt);
        RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams)tv.getLayoutParams();
        lp2.width=-2;
        lp2.height=-2;
        // The command text's 135dp right margin and the OK text's -135dp left margin have the same
        // size and opposite sign; at density 2 they are 270 and -270px.
        lp2.rightMargin=(int)(135*AppSettings.density);
        tv.setLayoutParams(lp2);
        tv.setMinHeight((int)(38*AppSettings.density));
        tv.setTextSize(14*AppSettings.density/AppSettings.spDensity);
        tv.setMinWidth((int)(44*AppSettings.density));

        tv=(TextView)root.findViewById(R.id.cmd_ok_txt);
        // Buttons get 3dp left and 2dp right padding and none vertically, so the 38dp minimum
        // height sets their height whenever the text is shorter.
        tv.setPadding((int)(3*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
        lp2=(RelativeLayout.LayoutParams)tv.getLayoutParams();
        lp2.width=-2;
        lp2.height=-2;
        lp2.leftMargin=(int)(-135*AppSettings.density);
        tv.setLayoutParams(lp2);
        tv.setMinHeight((int)(38*AppSettings.density));
        tv.setTextSize(14*AppSettings.density/AppSettings.spDensity);
        tv.setMinWidth((int)(44*AppSettings.density));

        tv=(TextView)root.findViewById(R.id.cmd_cancel_txt);
        tv.setPadding((int)(3*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
        tv.setMinHeight((int)(38*AppSettings.density));
        tv.setTextSize(14*AppSettings.density/AppSettings.spDensity);
        tv.setMinWidth((int)(44*AppSettings.density));

        tv=(TextView)root.findViewById(R.id.cmd_btn_4);
        tv.setPadding((int)(3*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
        tv.setMinHeight((int)(38*AppSettings.density));
        tv.setTextSize(14*AppSettings.density/AppSettings.spDensity);
        tv.setMinWidth((int)(44*AppSettings.density));

        tv=(TextView)root.findViewById(R.id.cmd_btn_5);
        tv.setPadding((int)(3*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
        tv.setMinHeight((int)(38*AppSettings.density));
        tv.setTextSize(14*AppSettings.density/AppSettings.spDensity);
        tv.setMinWidth((int)(44*AppSettings.density));
    }
}
