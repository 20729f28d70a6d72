/*
 * Resizes the views of the line_style_popup layout for the current screen density after it is
 * inflated. adjust acts only when layoutId matches that layout. It then looks up three
 * LinearLayout rows and the TextViews and ImageViews listed after them, and rewrites each one's
 * LayoutParams width and height as a dp count multiplied by AppSettings.density. The four
 * TextViews also get an 11-unit text size, and each ImageView is passed to
 * CommonUtils.refreshDensity before its size is set.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class LineStylePopupAdjuster implements LayoutAdjuster {
    @Override public void adjust(View root, int layoutId) {
        // Any other layout id leaves the view untouched, so a caller can hand every inflated
        // layout to each adjuster and only the matching one acts.
        if (layoutId == R.layout.line_style_popup) {
            // findViewById returns null when the id is missing from this layout, and the cast to
            // LinearLayout.LayoutParams throws ClassCastException unless the view's parent is a
            // LinearLayout; every lookup below relies on both.
            LinearLayout widthRow = (LinearLayout) root.findViewById(R.id.id8210);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) widthRow
                    .getLayoutParams();
            // The int cast truncates: at density 1.5 this row becomes 240 by 60 pixels, and at
            // 1.33 the 40 dp height gives 53.2, stored as 53.
            params.width = (int) (160 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            // Writing the fields alone does not schedule a new layout pass; setLayoutParams does,
            // so each block ends with it.
            widthRow.setLayoutParams(params);

            TextView x05 = (TextView) root.findViewById(R.id.x05);
            // The params variable is reused, but it now holds this TextView's own LayoutParams
            // object, not the row's.
            params = (LinearLayout.LayoutParams) x05.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            x05.setLayoutParams(params);
            // setTextSize(float) reads its argument as sp, which the framework multiplies by the
            // display's scaled density; dividing by AppSettings.spDensity cancels that when the
            // two agree, so the text ends at 11 * density pixels. With density 2 and a spDensity
            // of 2.4, about 9.17 sp is passed and renders as 22 pixels.
            x05.setTextSize(11 * AppSettings.density / AppSettings.spDensity);

            TextView x067 = (TextView) root.findViewById(R.id.x067);
            params = (LinearLayout.LayoutParams) x067.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            x067.setLayoutParams(params);
            x067.setTextSize(11 * AppSettings.density / AppSettings.spDensity);

            TextView x15 = (TextView) root.findViewById(R.id.x15);
            params = (LinearLayout.LayoutParams) x15.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            x15.setLayoutParams(params);
            x15.setTextSize(11 * AppSettings.density / AppSettings.spDensity);

            TextView x2 = (TextView) root.findViewById(R.id.x2);
            params = (LinearLayout.LayoutParams) x2.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            x2.setLayoutParams(params);
            x2.setTextSize(11 * AppSettings.density / AppSettings.spDensity);

            LinearLayout styleRow = (LinearLayout) root.findViewById(R.id.id8211);
            params = (LinearLayout.LayoutParams) styleRow.getLayoutParams();
            params.width = (int) (160 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            styleRow.setLayoutParams(params);

            ImageView normal = (ImageView) root.findViewById(R.id.normal);
            CommonUtils.refreshDensity(normal);
            params = (LinearLayout.LayoutParams) normal.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            normal.setLayoutParams(params);

            ImageView dot1 = (ImageView) root.findViewById(R.id.dot1);
            CommonUtils.refreshDensity(dot1);
            params = (LinearLayout.LayoutParams) dot1.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            dot1.setLayoutParams(params);

            ImageView dot2 = (ImageView) root.findViewById(R.id.dot2);
            CommonUtils.refreshDensity(dot2);
            params = (LinearLayout.LayoutParams) dot2.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            dot2.setLayoutParams(params);

            ImageView dot3 = (ImageView) root.findViewById(R.id.dot3);
            CommonUtils.refreshDensity(dot3);
            params = (LinearLayout.LayoutParams) dot3.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            dot3.setLayoutParams(params);

            LinearLayout arrowRow = (LinearLayout) root.findViewById(R.id.id8212);
            params = (LinearLayout.LayoutParams) arrowRow.getLayoutParams();
            // This row is 120 dp wide rather than the 160 dp of the two rows above, which at
            // density 2 is 240 pixels instead of 320.
            params.width = (int) (120 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            arrowRow.setLayoutParams(params);

            ImageView larrow = (ImageView) root.findViewById(R.id.larrow);
            CommonUtils.refreshDensity(larrow);
            params = (LinearLayout.LayoutParams) larrow.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            larrow.setLayoutParams(params);

            ImageView rarrow = (ImageView) root.findViewById(R.id.rarrow);
            CommonUtils.refreshDensity(rarrow);
            params = (LinearLayout.LayoutParams) rarrow.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            rarrow.setLayoutParams(params);

            ImageView darrow = (ImageView) root.findViewById(R.id.darrow);
            CommonUtils.refreshDensity(darrow);
            params = (LinearLayout.LayoutParams) darrow.getLayoutParams();
            params.width = (int) (40 * AppSettings.density);
            params.height = (int) (40 * AppSettings.density);
            darrow.setLayoutParams(params);
        }
    }
}
