/*
 * Dispatches taps on the editor's top menu buttons by comparing the tapped view with the buttons
 * held by MenuScrollView. Simple buttons call the editor directly. Others open an ActionPopupMenu
 * or ListPopup, whose own listener is given this object as owner and applies the choice later. The
 * eraser and pen buttons share selectedButton with PenColorClickListener, so a second tap on the
 * selected button opens its options instead of reselecting it.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class MenuClickListener implements View.OnClickListener {
   final MenuScrollView scrollView;

   MenuClickListener(MenuScrollView scrollView) {
      this.scrollView = scrollView;
   }

   @Override
   public final void onClick(View view) {
      // Other panels are closed on every tap, before the page check, so they close even when no
      // page is open.
      this.scrollView.editor.scrollView.dismiss();
      this.scrollView.editor.writePanel.hide();
      ViewGroup popupLayout;
      if(AppSettings.currentPage != null) {
        
    	 // 如果点击 undoButton
    	 if(view == this.scrollView.undoButton) {
            this.scrollView.editor.undoManager.undo();
         } else if(view == this.scrollView.redoButton) {
            this.scrollView.editor.undoManager.redo();
         } else if(view == this.scrollView.copyButton) {
            // && binds tighter than ||, so this reads as mode 4, or mode 2 with a selection.
            if(this.scrollView.editor.mode == 4 || this.scrollView.editor.mode == 2 && this.scrollView.editor.editor.hasSelection()) {
               this.scrollView.showEditMenu(view);
            } else {
               this.scrollView.editor.setTextStyle(true, 0, false);
            }
         } else if(view == this.scrollView.moreButton) {
            popupLayout = (ViewGroup)ViewInflater.inflate(this.scrollView.editor, R.layout.kx_popup_menu_layout);
            // The eraser and align popups pass the id to mark as checked in this position. This
            // one passes 0, so no item is preset.
            new ActionPopupMenu(this.scrollView.editor, popupLayout, 174, 0, new TextStyleClickListener(this)).showAnchoredTo(view);
         } else if(view == this.scrollView.selectButton) {
            // The first tap switches to mode 4 and shows a hint when nothing is selected. If the
            // editor is already in mode 4, or setMode returns false, the object menu opens
            // instead.
            if(this.scrollView.editor.mode != 4 && this.scrollView.editor.setMode(4, true)) {
               if (!scrollView.editor.editor.drawHandler.hasSelection())
            	   scrollView.editor.showSelectHint();
            } else {
               this.scrollView.showObjectMenu(view);
            }
         } else if(view == this.scrollView.deleteButton) {
            this.scrollView.editor.deleteSelected();
         } else if(view == this.scrollView.flipButton) {
            // Label order matters: BrushToggleCallback treats position 0, horizontal, as true and
            // the rest as false.
            CharSequence[] items = new CharSequence []{this.scrollView.editor.getString(R.string.horizontal), this.scrollView.editor.getString(R.string.vertical)};

            BrushToggleCallback callback = new BrushToggleCallback(this);
            int anchorWidth = view.getWidth();
            // The popup is 180dp wide but never narrower than the button. For example, density 2
            // and a 300px button give a 360px popup.
            int popupWidth = (int)(180.0F * AppSettings.density);
            if(popupWidth < anchorWidth) {
               popupWidth = anchorWidth;
            }

            ListItemArrayAdapter adapter = new ListItemArrayAdapter<>(this.scrollView.editor, R.layout.popup_menu_list_item2, R.id.list_item_tv, items);
            ListPopup popup = new ListPopup(this.scrollView.editor, adapter, -1, popupWidth);
            popup.callback = callback;
            // Centres the popup under the button: in the example, (-360 + 300) / 2 = -30.
            int offsetX = (-popupWidth + anchorWidth) / 2;
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // If the centred popup would pass the right screen edge, its right edge is aligned
            // with the button's right edge instead, giving -60 in the example.
            if(location[0] + offsetX + popupWidth > AppSettings.screenWidth) {
               offsetX = -popupWidth + anchorWidth;
            }

            popup.popupWindow.showAsDropDown(view, offsetX, 0);
         } else if(view == this.scrollView.eraserButton) {
            if(this.scrollView.selectedButton != null) {
               if(this.scrollView.selectedButton == this.scrollView.eraserButton) {
                  // Rounds the width half up, so a width of 19.6 maps to 20 and marks the middle
                  // button.
                  int eraserSize = (int)(0.5F + BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth());
                  int checkedId;
                  if(BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth() < 0.0F) {
                     checkedId = R.id.e_knife;
                  } else if(eraserSize == 5) {
                     checkedId = R.id.e_small;
                  } else if(eraserSize == 20) {
                     checkedId = R.id.e_middle;
                  } else {
                     checkedId = R.id.e_big;
                  }

                  new ActionPopupMenu(this.scrollView.editor, (ViewGroup)ViewInflater.inflate(this.scrollView.editor, R.layout.eraser_popup_menu_layout), 60, checkedId, new EraserSizeClickListener(this)).showAnchoredTo(view);
                  // Returning here keeps the eraser selected and skips the mode updates below.
                  return;
               }

               this.scrollView.selectedButton.setSelected(false);
            }

            // Clears the colour selection, then makes the eraser the single selected button.
            this.scrollView.clearColorSelection();
            this.scrollView.selectedButton = this.scrollView.eraserButton;
            this.scrollView.selectedButton.setSelected(true);
            // Matches EraserSizeClickListener, which also resets the cursor layer when the knife
            // is chosen.
            if(this.scrollView.editor.mode == 3 && BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth() < 0.0F) {
               this.scrollView.editor.editor.cursorLayer.setMode(0);
            }

            this.scrollView.editor.updateTools();
            this.scrollView.editor.editor.invalidate();
         } else if(view == this.scrollView.dottedLineButton) {
            // Both line style and brush colour need a stroke selection first; otherwise a toast
            // asks the user to select one.
            if(!this.scrollView.editor.editor.drawHandler.hasSelection()) {
               this.scrollView.editor.showToast(R.string.prompt_select_first, 1);
            } else {
               popupLayout = (ViewGroup)ViewInflater.inflate(this.scrollView.editor, R.layout.line_style_popup);
               new ActionPopupMenu(this.scrollView.editor, popupLayout, 174, 0, new BrushStyleClickListener(this)).showAnchoredTo(view);
            }
         } else if(view == this.scrollView.brushColorButton) {
            if(!this.scrollView.editor.editor.drawHandler.hasSelection()) {
               this.scrollView.editor.showToast(R.string.prompt_select_first, 1);
            } else {
               this.scrollView.editor.colorPickerHelper.showColorPopup(view, false);
            }
         } else if(view == this.scrollView.alignButton) {
            popupLayout = (ViewGroup)ViewInflater.inflate(this.scrollView.editor, R.layout.layleft_popup_menu_layout);
            // On right-to-left pages the normal and opposite icons swap, since normal alignment
            // then sits on the right.
            if(AppSettings.currentPage.rtl) {
               ((ImageView)popupLayout.findViewById(R.id.laynormal)).setImageResource(R.drawable.layright_w);
               ((ImageView)popupLayout.findViewById(R.id.layop)).setImageResource(R.drawable.layleft_w);
               CommonUtils.refreshDensity((ImageView)popupLayout.findViewById(R.id.laynormal));
               CommonUtils.refreshDensity((ImageView)popupLayout.findViewById(R.id.layop));
            }

            // The checked item follows AppSettings.textAlignment. Any value other than normal or
            // opposite marks middle.
            new ActionPopupMenu(this.scrollView.editor, popupLayout, 60, AppSettings.textAlignment == Layout.Alignment.ALIGN_NORMAL?R.id.laynormal:(AppSettings.textAlignment == Layout.Alignment.ALIGN_OPPOSITE?R.id.layop:R.id.laymiddle), new AlignmentClickListener(this)).showAnchoredTo(view);
         }
      }

   }
}
