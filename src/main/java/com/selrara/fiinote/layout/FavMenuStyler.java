/*
 * Gives each of six icons, fav_1 to fav_6, in a view built from R.layout.fav_popup_menu_layout,
 * the parent's full width and a height of 45 dp scaled by AppSettings.density. Any other layout id
 * returns at once.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class FavMenuStyler implements LayoutAdjuster {

    @Override
    public void adjust(View view, int layoutResId) {
        // The fav ids also appear in the fav8 menu, but findViewById searches only the passed
        // view, so this guard alone decides which sizing applies.
        if (layoutResId != R.layout.fav_popup_menu_layout) return;
        final float density = AppSettings.density;
        ImageView iv = view.findViewById(R.id.fav_1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // (int) truncates, so at density 1.5 each icon is 67 px rather than 67.5, and the six
        // together take 402 px.
        layoutParams.height = (int) (45 * density);
        // Calling setLayoutParams, rather than only editing the params object, makes the view
        // request a new layout.
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_2);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (45 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_3);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (45 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_4);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (45 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_5);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (45 * density);
        iv.setLayoutParams(layoutParams);
        iv = view.findViewById(R.id.fav_6);
        layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (45 * density);
        iv.setLayoutParams(layoutParams);
    }
}
