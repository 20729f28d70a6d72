/*
 * Long-press handler that inserts four spaces, not a tab character, through the editor's menu
 * handler.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.LongPressCallback;

final class TabInsertAction implements LongPressCallback {
  final HandwritingPad editor;

  TabInsertAction(HandwritingPad editor) {
    super();
    this.editor = editor;
  }

  @Override
  public void onLongPress() {
    editor.editor.menuHandler.insertText("    ", false, true);
  }
}
