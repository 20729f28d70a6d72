package com.selrara.fiinote.layout;

import android.view.View;

/**
 * Interface for layout-specific density adjustments.
 * Each implementation handles density scaling for a specific inflated layout.
 */
interface LayoutAdjuster {
    /** Apply density adjustments to the given layout view based on its layout resource ID. */
    void adjust(View root, int layoutId);
}
