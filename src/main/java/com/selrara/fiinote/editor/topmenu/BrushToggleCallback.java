/*
 * Receives the item chosen in the flip popup and applies the transform to the stroke selection.
 * The first item passes true and every other position passes false.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.ListPopupCallback;

final class BrushToggleCallback implements ListPopupCallback {
   final MenuClickListener owner;

   BrushToggleCallback(MenuClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onDismissed() {
   }

   @Override
   public final boolean onItemClicked(int position) {
      if(position == 0) {
         this.owner.scrollView.editor.editor.drawHandler.applyTransformToSelection(true);
      } else {
         this.owner.scrollView.editor.editor.drawHandler.applyTransformToSelection(false);
      }

      // Returns true for every position.
      return true;
   }
}
