/*
 * Acts on the selection toolbar's menu. Positions follow the label order built in
 * ToolbarTouchListener: change colour, bring to top, bring to bottom, then delete.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.Paints;

final class SelectionMenuCallback implements ListPopupCallback {
   final SelectionToolbar owner;

   SelectionMenuCallback(SelectionToolbar owner) {
      this.owner = owner;
   }

   @Override
   public final void onDismissed() {
   }

   @Override
   public final boolean onItemClicked(int position) {
      if(position == 0) {
         this.owner.editor.scrollView.showColorPicker(1, Paints.colorFg, 255);
      } else if(position == 1) {
         this.owner.editor.editor.pageScroller.moveSelectionToStart();
      } else if(position == 2) {
         this.owner.editor.editor.pageScroller.moveSelectionToEnd();
      } else {
         // Position 3, and any higher position, deletes the selection.
         this.owner.editor.editor.pageScroller.deleteSelection();
      }

      return true;
   }
}
