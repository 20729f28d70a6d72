/*
 * Handles touches on the selection toolbar as hand-rolled taps. A press closes other editor UI and
 * marks the view pressed; a move outside the view, or a cancel, unpresses it. A release while the
 * view is still pressed runs that button's action. The menu icon opens a list popup whose choices
 * SelectionMenuCallback handles.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

import java.util.ArrayList;

final class ToolbarTouchListener implements View.OnTouchListener {
   /**
    * Cleared on every ACTION_DOWN. The move and release logic runs only while it is false.
    */
   private boolean touchHandled;
   final SelectionToolbar owner;

   public ToolbarTouchListener(SelectionToolbar owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int action = event.getAction();
      int y = (int)event.getY();
      int x = (int)event.getX();
      // 0 is ACTION_DOWN. Any running scroll is stopped, and the edit target, side bar and quick
      // bar are put away before the tap.
      if(action == 0) {
         this.touchHandled = false;
         this.owner.editor.editor.mScroller.forceFinish();
         this.owner.editor.editor.cellEditor.switchEditTarget(null);
         this.owner.editor.sidePanel.hideBar(true);
         this.owner.editor.quickBar.collapse();
         // A TouchFilter view can refuse the press. Left unpressed, its release then does nothing.
         if(!(view instanceof TouchFilter) || ((TouchFilter)view).accept(event)) {
            view.setPressed(true);
         }
      }

      if(!this.touchHandled) {
         // 3 is ACTION_CANCEL and 2 is ACTION_MOVE. Moving to x 120 on a view 100 wide leaves its
         // bounds and unpresses the view.
         if(action != 3 && (action != 2 || x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight())) {
            // 如果按下手就抬起
            if(action == 1 && view.isPressed()) {
               if(view == this.owner.selectAllText) {
                  this.owner.editor.editor.pageScroller.selectAll();
               } else if(view == this.owner.backButton) {
                  this.owner.editor.editor.pageScroller.exitSelectionMode();
               } else if(view == this.owner.copyIcon) {
                  this.owner.editor.editor.pageScroller.copySelection();
               } else if(view == this.owner.moveUpIcon) {
                  this.owner.editor.editor.pageScroller.cutSelected();
               } else if(view == this.owner.moveDownIcon) {
                  this.owner.editor.editor.pageScroller.moveCursorDown();
               } else if(AppSettings.currentPage != null) {
                  this.owner.editor.closePopups(true);
                  if(view == this.owner.menuIcon) {
                     ArrayList items = new ArrayList();
                     items.add(this.owner.editor.getString(R.string.change_color));
                     items.add(this.owner.editor.getString(R.string.prompt_bring_selected_to_top));
                     items.add(this.owner.editor.getString(R.string.prompt_bring_selected_to_bottom));
                     items.add(this.owner.editor.getString(R.string.delete));
                     // The label order fixes the positions that SelectionMenuCallback switches on.
                     CharSequence[] labels = (CharSequence[])items.toArray(new CharSequence[0]);
                     ListPopup popup = new ListPopup(this.owner.editor, null, -1, (int)(200.0F * AppSettings.density));
                     popup.callback = new SelectionMenuCallback(this.owner);
                     popup.listView.setAdapter(new PopupMenuAdapter(this.owner.editor, labels, -1, 0, popup, false));
                     popup.popupWindow.showAtLocation(view, 53, 0, 0);
                  }
               }

               view.setPressed(false);
            }
         } else {
            view.setPressed(false);
         }
      }

      // Always consumes the event, so the release also arrives here.
      return true;
   }
}
