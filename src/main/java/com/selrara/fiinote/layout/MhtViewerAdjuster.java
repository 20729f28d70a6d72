/*
 * Resizes the mhtviewer_layout bar for the screen density when its id is passed to adjust. The
 * bar's LinearLayout fills the width at 47 dp high, two ImageViews are 49 dp wide and as tall as
 * their parent, each after CommonUtils.refreshDensity, and a TextView gets a 16-unit text size.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class MhtViewerAdjuster implements LayoutAdjuster {
    @Override public void adjust(View root, int layoutId) {
        if (layoutId == R.layout.mhtviewer_layout) {
            LinearLayout titleBar = (LinearLayout) root.findViewById(R.id.id8208);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar
                    .getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            // At density 1.5 this height is 70 pixels, truncated from 70.5.
            params.height = (int) (47 * AppSettings.density);
            titleBar.setLayoutParams(params);

            ImageView menuClose = (ImageView) root.findViewById(R.id.menuClose);
            CommonUtils.refreshDensity(menuClose);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) menuClose
                    .getLayoutParams();
            params1.width = (int) (49 * AppSettings.density);
            params1.height = LayoutParams.MATCH_PARENT;
            menuClose.setLayoutParams(params1);

            TextView menuTitle = (TextView) root.findViewById(R.id.menuTitle);
            // Dividing by spDensity offsets the sp scaling of setTextSize, giving 16 * density
            // pixels when spDensity equals the display's scaled density; only the text size
            // changes, not the view's bounds.
            menuTitle.setTextSize(16 * AppSettings.density / AppSettings.spDensity);

            ImageView menuBtn = (ImageView) root.findViewById(R.id.menuBtn);
            CommonUtils.refreshDensity(menuBtn);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) menuBtn
                    .getLayoutParams();
            params2.width = (int) (49 * AppSettings.density);
            params2.height = LayoutParams.MATCH_PARENT;
            menuBtn.setLayoutParams(params2);
        }
    }
}
