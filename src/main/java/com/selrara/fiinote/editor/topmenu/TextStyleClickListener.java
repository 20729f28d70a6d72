/*
 * Applies a choice from the text style popup to the editor and updates the more button to match.
 * Each style toggle returns whether the style is now on. On true the button shows that style's
 * icon; on false it falls back to the textmore icon. Any id not matched as a style is treated as a
 * font size choice, shown as a scale label unless it is 100 percent.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class TextStyleClickListener implements View.OnClickListener {
   final MenuClickListener owner;

   TextStyleClickListener(MenuClickListener owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      // Requires the more button, which every branch updates, and an open page, which the size
      // branch reads for its theme.
      if (this.owner.scrollView.moreButton != null && AppSettings.currentPage != null) {
    	  if (view.getId() == R.id.bold_w) { 
    		  if(this.owner.scrollView.editor.editor.menuHandler.toggleBold()) {
    			  // updateCubeIcon takes the dark and light drawables as a pair, as in the other
    			  // branches.
    			  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.bold_b, R.drawable.bold_w);
            } else {
            	owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
            }
          } else if (view.getId() == R.id.u_w) { // 如果是下划线
              if(this.owner.scrollView.editor.editor.menuHandler.toggleUnderline()) {
            	  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.u_b, R.drawable.u_w);
              } else {
            	  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
              }
            } else if (view.getId() == R.id.italic_w) {  // 如果是斜体
          	 if(this.owner.scrollView.editor.editor.menuHandler.toggleItalic()) {
          		owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.italic_b, R.drawable.italic_w);
             } else {
            	 owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
             }
           } else if (view.getId() == R.id.strike_w) {     // 如果是删除线
          	 if(this.owner.scrollView.editor.editor.menuHandler.toggleStrike()) {
          		owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.strike_b, R.drawable.strike_w);
             } else {
            	 owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
             }
           } else if (view.getId() == R.id.sb_w) {
               // Scripts 1 and 2 belong to the sb and xb buttons. Each falls back to textmore when
               // its toggle reports false.
               if(this.owner.scrollView.editor.editor.menuHandler.toggleScript(1)) {
              	 owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.sb_b, R.drawable.sb_w);
              } else {
            	  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
              }
            } else if (view.getId() == R.id.xb_w) {
                if(this.owner.scrollView.editor.editor.menuHandler.toggleScript(2)) {
               	 	owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.xb_b, R.drawable.xb_w);
                } else {
                	owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
                }
              }else if (view.getId() == R.id.noformat_w) {
                 // Clearing formats always resets the icon, with no result to check.
                 this.owner.scrollView.editor.editor.menuHandler.clearFormat();
                owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
             } else if (view.getId() == R.id.fontkx) {
                  if(this.owner.scrollView.editor.editor.menuHandler.toggleEffect(1)) {
                 	 // The effect buttons pass the same _b drawable for both themes.
                 	 owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.kx_b, R.drawable.kx_b);
                   } else {
                 	  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
                   }
            } else if (view.getId() == R.id.fontyg) {
              // Effects 3 and 4 belong to the yg and yy buttons; effect 1 is handled above for kx.
              if(this.owner.scrollView.editor.editor.menuHandler.toggleEffect(3)) {
                 	 owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.yg_b, R.drawable.yg_b);
                   } else {
                 	  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
                   }
            } else if (view.getId() == R.id.fontyy) {
              if(this.owner.scrollView.editor.editor.menuHandler.toggleEffect(4)) {
                 	 owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.yy_b, R.drawable.yy_b);
                   } else {
                 	  owner.scrollView.updateCubeIcon(this.owner.scrollView.moreButton, R.drawable.textmore_b, R.drawable.textmore_w);
                   }	
            }else { // 如果要变化文本编辑 morebutton 上的字样
    	  // Every other view counts as a font size control; it sets AppSettings.scalePercent.
    	  MenuScrollView.applyScaleFromView(view);
    	  // Reads the scalePercent that applyScaleFromView has just set, so this call must follow
    	  // it.
    	  owner.scrollView.editor.editor.menuHandler.setFontScale(AppSettings.scalePercent); // 工具里面存刚才调整大小的字号
    	  // At 100 percent, the plain textmore icon for the page theme is shown instead of a
    	  // label.
    	  if (AppSettings.scalePercent == 100)
    	  {
    		  owner.scrollView.moreButton.setDrawable(owner.scrollView.editor.getResources().getDrawable(AppSettings.currentPage.isDark() ? R.drawable.textmore_b : R.drawable.textmore_w)); 
    	  }
    	  else
    	  {
        	  // Shows the scale as a factor; for example, 150 becomes numberFormat.format(1.5F).
        	  owner.scrollView.moreButton.setLabel(owner.scrollView.numberFormat.format(AppSettings.scalePercent / 100.0F)); 
    	  }
            }
      }
    }
}
