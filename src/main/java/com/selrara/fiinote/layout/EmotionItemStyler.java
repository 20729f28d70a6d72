/*
 * Resizes the image with id emotion, in a view built from R.layout.emotion_item, to a 40 dp square
 * with 2 dp padding scaled by AppSettings.density, and does nothing for any other layout id.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class EmotionItemStyler implements LayoutAdjuster {

    @Override
    public void adjust(View view, int layoutResId) {
        if (layoutResId != R.layout.emotion_item) return;
        final float density = AppSettings.density;
        ImageView iv = view.findViewById(R.id.emotion);
        iv.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv.getLayoutParams();
        // The cast needs the image's parent to be a FrameLayout; with density 1.5 the square is 60
        // px and the padding 3 px.
        layoutParams.width = (int) (40 * density);
        layoutParams.height = (int) (40 * density);
        iv.setLayoutParams(layoutParams);
    }
}
