/*
 * Click handler that shows the nested smile menu layout in the note's scroll view, then builds an
 * InsertMenuView for the note without keeping the reference.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;

import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.gartabex.freenote.R;

final class SmileMenuClickListener implements View.OnClickListener {
  final HandwritingPad editor;

  SmileMenuClickListener(HandwritingPad editor) {
    super();
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    editor.fiiNote.scrollView.showMenu(R.layout.nest_menu_smile_layout, true, true, null, false);
    new InsertMenuView(editor.fiiNote);
  }
}
