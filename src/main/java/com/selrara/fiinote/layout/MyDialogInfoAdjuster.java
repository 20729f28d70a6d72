/*
 * Sets the play ImageView of the mydialog_info layout to a square of 58 dp times
 * AppSettings.density, after passing it to CommonUtils.refreshDensity, when that layout's id is
 * given.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class MyDialogInfoAdjuster implements LayoutAdjuster {
    @Override public void adjust(View root, int layoutId) {
        if (layoutId == R.layout.mydialog_info) {
            ImageView play = (ImageView) root.findViewById(R.id.play);
            CommonUtils.refreshDensity(play);
            // The cast requires a FrameLayout parent; at density 2 the square is 116 pixels.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) play.getLayoutParams();
            params.width = (int) (58 * AppSettings.density);
            params.height = (int) (58 * AppSettings.density);
            play.setLayoutParams(params);
        }
    }
}
