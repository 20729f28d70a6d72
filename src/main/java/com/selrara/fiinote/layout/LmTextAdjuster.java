/*
 * Applies density-scaled spacing to the lm_text layout: 10 dp padding on each side of the
 * container, 3 dp on each side of the LmEditor, and a 200 dp minimum height for that editor.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.LmEditor;
import com.gartabex.freenote.R;

public final class LmTextAdjuster implements LayoutAdjuster {
    @Override public void adjust(View root, int layoutId) {
        if (layoutId == R.layout.lm_text) {
            LinearLayout container = (LinearLayout) root.findViewById(R.id.id8187);
            container.setPadding((int) (10 * AppSettings.density),
                    (int) (10 * AppSettings.density), (int) (10 * AppSettings.density),
                    (int) (10 * AppSettings.density));

            LmEditor editValue = (LmEditor) root.findViewById(R.id.editValue);
            editValue.setPadding((int) (3 * AppSettings.density), (int) (3 * AppSettings.density),
                    (int) (3 * AppSettings.density), (int) (3 * AppSettings.density));
            // At density 3 the minimum height is 600 pixels.
            editValue.setMinHeight((int) (200 * AppSettings.density));
        }
    }
}
