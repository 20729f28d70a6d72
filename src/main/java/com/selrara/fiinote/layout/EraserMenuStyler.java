/*
 * Sizes nine stacked ImageViews in a view built from R.layout.eraser_popup_menu_layout and skips
 * any other layout id. Five rows of 36 dp alternate with four rows of 8 dp, and each one fills the
 * parent's width. Every view after e_small gets a -4 dp top margin, so it overlaps the one above
 * it. Sizes are multiples of AppSettings.density truncated to int, and each view passes through
 * CommonUtils.refreshDensity before its params change.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class EraserMenuStyler implements LayoutAdjuster {

    @Override
    public void adjust(View view, int layoutResId) {
        // Past this check, every findViewById must find its id and every parent must be a
        // LinearLayout, or a null view or the cast throws.
        if (layoutResId != R.layout.eraser_popup_menu_layout) return;
        final float density = AppSettings.density;
        ImageView iv = view.findViewById(R.id.e_small);
        CommonUtils.refreshDensity(iv);
        // e_small keeps whatever top margin it already had; only the views below it get the -4 dp
        // overlap.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (36 * density);
        iv.setLayoutParams(layoutParams);
        // The overlaps cancel the thin rows in total height: the four 8 dp rows add 32 dp and the
        // eight negative margins remove 32 dp. So at density 2 the stack measures 5 × 72 = 360 px
        // plus e_small's own margin.
        iv = view.findViewById(R.id.id8106);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (8 * density);
        // (int) truncates toward zero, so at density 1.5 this is -6 px and at 1.33 it is -5 px.
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.e_middle);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (36 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.id8107);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (8 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.e_big);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (36 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.id8108);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (8 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.e_knife);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (36 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.id8109);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (8 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
        // id8110 is the fifth 36 dp row and follows id8109 with the same overlap as the others.
        iv = view.findViewById(R.id.id8110);
        CommonUtils.refreshDensity(iv);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (36 * density);
        layoutParams.topMargin = (int) (-4 * density);
        iv.setLayoutParams(layoutParams);
    }
}
