/*
 * Fits the list_toolbar layout to the screen density when adjust receives that layout's id. The
 * outer LinearLayout is set to fill its parent with a 15 dp bottom margin, an AddBtn gets a 42 dp
 * width, four ImageViews get 49 dp widths, and a TextView gets left padding and a 16-unit text
 * size. Every resized view's height is MATCH_PARENT, and each dp count is multiplied by
 * AppSettings.density and truncated to whole pixels.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ListToolbarAdjuster implements LayoutAdjuster {
    @Override public void adjust(View root, int layoutId) {
        if (layoutId == R.layout.list_toolbar) {
            LinearLayout toolbar3 = (LinearLayout) root.findViewById(R.id.toolbar3);
            // This cast requires toolbar3's parent to be a RelativeLayout; the views below are
            // cast to LinearLayout.LayoutParams instead, so their parents must be LinearLayouts.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar3
                    .getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            // Only the bottom margin is set; at density 1.5 it is 22 pixels after truncating 22.5,
            // and the other margins keep their inflated values.
            params.bottomMargin = (int) (15 * AppSettings.density);
            toolbar3.setLayoutParams(params);

            // The lookup casts to AddBtn, so a different view type under this id throws
            // ClassCastException.
            AddBtn tb3back = (AddBtn) root.findViewById(R.id.tb3back);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tb3back
                    .getLayoutParams();
            params1.width = (int) (42 * AppSettings.density);
            params1.height = LayoutParams.MATCH_PARENT;
            tb3back.setLayoutParams(params1);

            TextView tb3selectAll = (TextView) root.findViewById(R.id.tb3selectAll);
            // setPadding replaces all four sides, so any top, right or bottom padding from the
            // layout is cleared to 0.
            tb3selectAll.setPadding((int) (5 * AppSettings.density), 0, 0, 0);
            // This lands at 16 * density pixels once setTextSize's sp scaling is applied, provided
            // spDensity matches the display's scaled density.
            tb3selectAll.setTextSize(16 * AppSettings.density / AppSettings.spDensity);

            ImageView menuUp = (ImageView) root.findViewById(R.id.tb3menuUp);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) menuUp
                    .getLayoutParams();
            // The menu images are 49 dp, wider than the 42 dp back button; at density 2 that is 98
            // against 84 pixels.
            params2.width = (int) (49 * AppSettings.density);
            params2.height = LayoutParams.MATCH_PARENT;
            menuUp.setLayoutParams(params2);

            ImageView menuDown = (ImageView) root.findViewById(R.id.tb3menuDown);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) menuDown
                    .getLayoutParams();
            params3.width = (int) (49 * AppSettings.density);
            params3.height = LayoutParams.MATCH_PARENT;
            menuDown.setLayoutParams(params3);

            ImageView menuCopy = (ImageView) root.findViewById(R.id.tb3menuCopy);
            LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) menuCopy
                    .getLayoutParams();
            params4.width = (int) (49 * AppSettings.density);
            params4.height = LayoutParams.MATCH_PARENT;
            menuCopy.setLayoutParams(params4);

            ImageView menu = (ImageView) root.findViewById(R.id.tb3menu);
            LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) menu
                    .getLayoutParams();
            params5.width = (int) (49 * AppSettings.density);
            params5.height = LayoutParams.MATCH_PARENT;
            menu.setLayoutParams(params5);
        }
    }
}
