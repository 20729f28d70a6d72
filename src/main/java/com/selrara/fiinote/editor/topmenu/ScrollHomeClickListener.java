/*
 * Closes the command bar, returns the editor's scroll view to page 0 and resyncs the selected
 * tool.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class ScrollHomeClickListener implements View.OnClickListener {
   final MenuScrollView scrollView;

   ScrollHomeClickListener(MenuScrollView scrollView) {
      this.scrollView = scrollView;
   }

   @Override
   public final void onClick(View view) {
      this.scrollView.editor.commandBar.dismiss();
      this.scrollView.editor.scrollView.showPage(0);
      this.scrollView.syncSelectedTool(true);
   }
}
