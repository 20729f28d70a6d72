/*
 * Applies a line-style, arrow or scale choice from the line style popup to the current stroke
 * selection. Each button maps to exactly one draw-handler call. When that call returns false, a
 * not-supported toast is shown.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.gartabex.freenote.R;

final class BrushStyleClickListener implements View.OnClickListener {
   final MenuClickListener owner;

   BrushStyleClickListener(MenuClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Runs before any branch, so the stroke edit is prepared whichever button was tapped.
      this.owner.scrollView.editor.prepareStrokeEdit();
      boolean supported;
      if(view.getId() == R.id.normal) {
         // Normal clears the arrow first, and its result comes from the style bits only.
         this.owner.scrollView.editor.editor.drawHandler.rotateSelection(0);
         supported = this.owner.scrollView.editor.editor.drawHandler.setSelectionStyle(0);
      } else if(view.getId() == R.id.dot1) {
         // The style values passed are 1, 2 and 4, and the arrow values are 8, 16 and 32. All six
         // are distinct powers of two.
         supported = this.owner.scrollView.editor.editor.drawHandler.setSelectionStyle(1);
      } else if(view.getId() == R.id.dot2) {
         supported = this.owner.scrollView.editor.editor.drawHandler.setSelectionStyle(2);
      } else if(view.getId() == R.id.dot3) {
         supported = this.owner.scrollView.editor.editor.drawHandler.setSelectionStyle(4);
      } else if(view.getId() == R.id.larrow) {
         supported = this.owner.scrollView.editor.editor.drawHandler.rotateSelection(8);
      } else if(view.getId() == R.id.rarrow) {
         supported = this.owner.scrollView.editor.editor.drawHandler.rotateSelection(16);
      } else if(view.getId() == R.id.darrow) {
         supported = this.owner.scrollView.editor.editor.drawHandler.rotateSelection(32);
      } else if(view.getId() == R.id.x05) {
         supported = this.owner.scrollView.editor.editor.drawHandler.scaleSelection(0.5F);
      } else if(view.getId() == R.id.x067) {
         // 0.6666667 is about 2/3, so x067 followed by x15 returns close to the original size: 1.5
         // × 0.6666667 ≈ 1.0.
         supported = this.owner.scrollView.editor.editor.drawHandler.scaleSelection(0.6666667F);
      } else if(view.getId() == R.id.x15) {
         supported = this.owner.scrollView.editor.editor.drawHandler.scaleSelection(1.5F);
      } else {
         // Any id not matched above, including an unknown one, scales by 2.
         supported = this.owner.scrollView.editor.editor.drawHandler.scaleSelection(2.0F);
      }

      // Exactly one branch assigns supported, so the toast reflects only the call just made.
      if(!supported) {
         this.owner.scrollView.editor.showToast(R.string.prompt_not_support_brush, 1);
      }

   }
}
