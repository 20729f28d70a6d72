/*
 * Handles the eraser popup. Each size button stores a paint size, reapplies the eraser
 * configuration, swaps the eraser button's icon for the page theme and redraws. A negative size
 * selects the knife, which MenuClickListener later recognises by a width below zero. Any other id
 * only commits shapes.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class EraserSizeClickListener implements View.OnClickListener {
   final MenuClickListener owner;

   EraserSizeClickListener(MenuClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Nothing happens without an eraser button and an open page, since the icon and the theme
      // both depend on them.
      if(this.owner.scrollView.eraserButton != null && AppSettings.currentPage != null) {
         boolean dark = AppSettings.currentPage.isDark();
         if(view.getId() == R.id.e_small) {
            // The sizes are 5, 20 and 40. MenuClickListener rounds the eraser width back to these
            // values to mark the checked button, so changing one here needs the matching check
            // changed there.
            this.owner.scrollView.editor.brushPrefs.setPaintSize(5.0F);
            BrushRegistry.DEFAULT_INSTANCE.eraserTool.applyConfig(20, this.owner.scrollView.editor, this.owner.scrollView.editor.brushPrefs);
            this.owner.scrollView.eraserButton.setImageResource(dark?R.drawable.eraser_b:R.drawable.eraser_w);
            // Each icon change is followed by refreshDensity on the same button.
            CommonUtils.refreshDensity(this.owner.scrollView.eraserButton);
            this.owner.scrollView.editor.editor.invalidate();
         } else if(view.getId() == R.id.e_middle) {
            this.owner.scrollView.editor.brushPrefs.setPaintSize(20.0F);
            BrushRegistry.DEFAULT_INSTANCE.eraserTool.applyConfig(20, this.owner.scrollView.editor, this.owner.scrollView.editor.brushPrefs);
            this.owner.scrollView.eraserButton.setImageResource(dark?R.drawable.eraser_b:R.drawable.eraser_w);
            CommonUtils.refreshDensity(this.owner.scrollView.eraserButton);
            this.owner.scrollView.editor.editor.invalidate();
         } else if(view.getId() == R.id.e_big) {
            this.owner.scrollView.editor.brushPrefs.setPaintSize(40.0F);
            BrushRegistry.DEFAULT_INSTANCE.eraserTool.applyConfig(20, this.owner.scrollView.editor, this.owner.scrollView.editor.brushPrefs);
            this.owner.scrollView.eraserButton.setImageResource(dark?R.drawable.eraser_b:R.drawable.eraser_w);
            CommonUtils.refreshDensity(this.owner.scrollView.eraserButton);
            this.owner.scrollView.editor.editor.invalidate();
         } else if(view.getId() == R.id.e_knife) {
            // -1 is the knife marker. Any negative width makes the eraser button reopen this popup
            // with e_knife checked.
            this.owner.scrollView.editor.brushPrefs.setPaintSize(-1.0F);
            BrushRegistry.DEFAULT_INSTANCE.eraserTool.applyConfig(20, this.owner.scrollView.editor, this.owner.scrollView.editor.brushPrefs);
            this.owner.scrollView.eraserButton.setImageResource(dark?R.drawable.e_knife_b:R.drawable.e_knife_w);
            CommonUtils.refreshDensity(this.owner.scrollView.eraserButton);
            this.owner.scrollView.editor.editor.invalidate();
         } else {
            // Reached for any other view in the layout; the size and the icon stay unchanged.
            this.owner.scrollView.editor.editor.renderer.commitShapes();
         }

         // Runs after the knife branch above, so the cursor layer is reset only once the knife
         // config has been applied.
         if(view.getId() == R.id.e_knife) {
            this.owner.scrollView.editor.editor.cursorLayer.setMode(0);
         }

      }
   }
}
