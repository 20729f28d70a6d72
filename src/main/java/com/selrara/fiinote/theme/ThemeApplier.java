/*
 * Defines the per-layout recolouring step: apply receives an inflated root and its layout id.
 */
package com.selrara.fiinote.theme;

import android.view.View;

interface ThemeApplier {
   void apply(View root, int layoutId);
}
