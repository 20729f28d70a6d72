/*
 * Scales the listmode_popup layout for the screen density once it is inflated and its id matches.
 * Four ImageViews get a fixed width of 38 dp times AppSettings.density with height matching the
 * parent, and a TextView gets density-scaled padding, a 152 dp width, wrapped height and a 13-unit
 * text size.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ListModePopupAdjuster implements LayoutAdjuster {
    @Override public void adjust(View root, int layoutId) {
        if (layoutId == R.layout.listmode_popup) {
            ImageView lmUp = (ImageView) root.findViewById(R.id.lmUp);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lmUp
                    .getLayoutParams();
            params.width = (int) (38 * AppSettings.density);
            // MATCH_PARENT is a negative flag constant, not a size, so it is assigned directly and
            // never multiplied by density.
            params.height = LayoutParams.MATCH_PARENT;
            lmUp.setLayoutParams(params);

            ImageView lmDown = (ImageView) root.findViewById(R.id.lmDown);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) lmDown
                    .getLayoutParams();
            params1.width = (int) (38 * AppSettings.density);
            params1.height = LayoutParams.MATCH_PARENT;
            lmDown.setLayoutParams(params1);

            ImageView lmCopy = (ImageView) root.findViewById(R.id.lmCopy);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lmCopy
                    .getLayoutParams();
            params2.width = (int) (38 * AppSettings.density);
            params2.height = LayoutParams.MATCH_PARENT;
            lmCopy.setLayoutParams(params2);

            ImageView lmMore = (ImageView) root.findViewById(R.id.lmMore);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) lmMore
                    .getLayoutParams();
            params3.width = (int) (38 * AppSettings.density);
            params3.height = LayoutParams.MATCH_PARENT;
            lmMore.setLayoutParams(params3);

            TextView lm_txt = (TextView) root.findViewById(R.id.lm_txt);
            // Padding order is left, top, right, bottom: 5 dp on all sides but the top, which is
            // 0; at density 2 that is 10, 0, 10, 10 pixels.
            lm_txt.setPadding((int) (5 * AppSettings.density), 0,
                    (int) (5 * AppSettings.density), (int) (5 * AppSettings.density));
            // Only the base ViewGroup.LayoutParams type is used here, so this block works whatever
            // the TextView's parent layout is, unlike the LinearLayout casts above.
            ViewGroup.LayoutParams params4 = lm_txt.getLayoutParams();
            params4.width = (int) (152 * AppSettings.density);
            params4.height = LayoutParams.WRAP_CONTENT;
            lm_txt.setLayoutParams(params4);
            // Dividing by spDensity offsets the sp scaling setTextSize applies, giving 13 *
            // density pixels when spDensity matches the display's scaled density.
            lm_txt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
        }
    }
}
