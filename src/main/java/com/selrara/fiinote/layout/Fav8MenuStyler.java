/*
 * Sizes two rows of icons in a view built from R.layout.fav8_popup_menu_layout and leaves other
 * layouts alone. The LinearLayouts id8212 and id8213 each become 160 by 40 dp. Each of fav_1 to
 * fav_7 becomes a 40 dp square, all scaled by AppSettings.density.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class Fav8MenuStyler implements LayoutAdjuster {

    @Override
    public void adjust(View view, int layoutResId) {
        // Every id below must exist in the view and have a LinearLayout parent, since each
        // getLayoutParams result is cast to LinearLayout.LayoutParams.
        if (layoutResId != R.layout.fav8_popup_menu_layout) return;
        final float density = AppSettings.density;
        LinearLayout linearLayout = view.findViewById(R.id.id8212);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // 160 dp is four 40 dp icons side by side; with density 2 the row is 320 by 80 px.
        layoutParams.width = (int) (160 * density);
        layoutParams.height = (int) (40 * density);
        linearLayout.setLayoutParams(layoutParams);
        // fav_1 to fav_4 are sized before the second row is touched. The order does not change the
        // result, because each view's params are set on their own.
        ImageView iv = view.findViewById(R.id.fav_1);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_2);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_3);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_4);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
        linearLayout = view.findViewById(R.id.id8213);
        layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // The second row keeps the 160 dp width, though only three icons follow, fav_5 to fav_7,
        // which together take 120 dp.
        layoutParams.width = (int) (160 * density);
        layoutParams.height = (int) (40 * density);
        linearLayout.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_5);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_6);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_7);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
    }
}
