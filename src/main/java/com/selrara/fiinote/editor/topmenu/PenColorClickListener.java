/*
 * Selects a pen colour button, or opens the colour popup on a second tap of the already selected
 * button. Tags 82 to 85 are the custom pens. Entering one saves the previous colour, and leaving
 * one pushes that saved colour back into the recent colours.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;

final class PenColorClickListener implements View.OnClickListener {
   final MenuScrollView scrollView;

   PenColorClickListener(MenuScrollView scrollView) {
      this.scrollView = scrollView;
   }

   @Override
   public final void onClick(View view) {
      this.scrollView.editor.scrollView.dismiss();
      this.scrollView.editor.writePanel.hide();
      // The old brush and pen style are read before selectBrush changes them. Both the custom-pen
      // check and the canvas refresh test below compare against this old state.
      int penStyle = this.scrollView.editor.brushPrefs.getPenStyle();
      Brush oldBrush = this.scrollView.editor.brushPrefs.getCurrentBrush();
      boolean customPenActive;
      // tags 82..85 are the four custom-colour pens
      if(oldBrush != BrushRegistry.DEFAULT_INSTANCE.eraserTool && oldBrush != DrawTool.COLOR_PICKER && penStyle >= 82 && penStyle <= 85) {
         customPenActive = true;
      } else {
         customPenActive = false;
      }

      // The view must be a MyImageView whose tag is a Number holding the brush tag.
      MyImageView button = (MyImageView)view;
      if(this.scrollView.selectedButton != null) {
         // On a second tap, the editor leaves mode 2 for mode 3, or otherwise resyncs the tool. It
         // then shows the colour popup without changing the selection.
         if(this.scrollView.selectedButton == button) {
            if(this.scrollView.editor.mode == 2) {
               this.scrollView.editor.setMode(3, true);
            } else {
               this.scrollView.syncSelectedTool(false);
            }

            this.scrollView.editor.colorPickerHelper.showPopup(button);
            return;
         }

         this.scrollView.selectedButton.setSelected(false);
      }

      this.scrollView.clearColorSelection();
      this.scrollView.selectedButton = button;
      this.scrollView.selectedButton.setSelected(true);
      int tag = ((Number)button.getTag()).intValue();
      if(this.scrollView.editor.brushPrefs.selectBrush(this.scrollView.editor, tag)) {
         int currentColor = this.scrollView.editor.brushPrefs.getCurrentColor();
         if(tag >= 82 && tag <= 85) {
            // The colour is saved only when coming from a non-custom pen, so switching between two
            // custom pens keeps the first backup.
            if(!customPenActive) {
               this.scrollView.editor.brushPrefs.setBackupColor(currentColor);
            }

            // The index is tag - 82, so tag 84 reads custom colour 2.
            int customColor = this.scrollView.editor.brushPrefs.getCustomColor(tag - 82);
            if(customColor != currentColor) {
               this.scrollView.editor.brushPrefs.saveRecentColor(customColor);
               this.scrollView.postRedoRefresh();
            }
         } else if(customPenActive) {
            int backupColor = this.scrollView.editor.brushPrefs.getBackupColor();
            // A backup of 0 counts as none, so nothing is restored.
            if(backupColor != 0 && backupColor != currentColor) {
               this.scrollView.editor.brushPrefs.saveRecentColor(backupColor);
               this.scrollView.postRedoRefresh();
            }
         }
      }

      Brush newBrush = this.scrollView.editor.brushPrefs.getCurrentBrush();
      if(this.scrollView.editor.mode == 2) {
         this.scrollView.editor.setMode(3, true);
      } else if((newBrush.getCachedKey() < 0) != (oldBrush.getCachedKey() < 0)) {
         this.scrollView.editor.editor.renderer.refreshCanvas();
      }

      this.scrollView.editor.editor.invalidate();
   }
}
