/*
 * Records the system window insets once into AppSettings.windowInsets, then lets the view apply
 * them as usual.
 */
package com.selrara.fiinote.config;

import android.graphics.Point;
import android.view.View;
import android.view.WindowInsets;

final class InsetsListener implements View.OnApplyWindowInsetsListener {

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Only the first call stores them, with the bottom inset as x and the top inset as y.
        if (AppSettings.windowInsets == null) AppSettings.windowInsets = new Point(insets.getSystemWindowInsetBottom(), insets.getSystemWindowInsetTop());
        return v.onApplyWindowInsets(insets);
    }

}
