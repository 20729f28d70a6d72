/*
 * Static helper, called by CalendarContainerSizer, that stretches the category bar to fill its
 * FrameLayout parent minus a 40dp right margin, and makes one icon 15dp wide at full height.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.category.CategoryBarLinearLayout;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class CategoryBarSizer {
    public static void adjustCategoryBar(View root) {
        CategoryBarLinearLayout cbll = (CategoryBarLinearLayout) root.findViewById(R.id.category_bar);
        // The cast throws ClassCastException unless the bar's parent is a FrameLayout, and a
        // caller outside a try block sees that failure.
        FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) cbll.getLayoutParams();
        clp.width = -1;
        clp.height = -1;
        clp.rightMargin = (int) (40 * AppSettings.density);
        cbll.setLayoutParams(clp);
        ImageView iv = (ImageView) root.findViewById(R.id.id8206);
        ViewGroup.LayoutParams para_lp = iv.getLayoutParams();
        para_lp.width = (int) (15 * AppSettings.density);
        para_lp.height = -1;
        iv.setLayoutParams(para_lp);
    }
}
