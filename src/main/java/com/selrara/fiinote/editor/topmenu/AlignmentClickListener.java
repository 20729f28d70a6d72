/*
 * Turns a tap in the alignment popup into a Layout.Alignment and applies it through the editor's
 * menu handler. The align button is refreshed only when that call succeeds.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.Layout;
import android.view.View;

import com.gartabex.freenote.R;

final class AlignmentClickListener implements View.OnClickListener {
   final MenuClickListener owner;

   AlignmentClickListener(MenuClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Any id other than laynormal or layop selects centre alignment.
      Layout.Alignment alignment = view.getId() == R.id.laynormal?Layout.Alignment.ALIGN_NORMAL:(view.getId() == R.id.layop?Layout.Alignment.ALIGN_OPPOSITE:Layout.Alignment.ALIGN_CENTER);
      if(this.owner.scrollView.editor.editor.menuHandler.setAlignment(alignment)) {
         this.owner.scrollView.updateAlignButton();
      }

   }
}
