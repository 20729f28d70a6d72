/*
 * Long-press handler that prepares the note for insertion, then inserts a CheckboxSpan, built with
 * 0 and null, wrapped around one object replacement character U+FFFC.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.LongPressCallback;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;

final class ImageInsertAction implements LongPressCallback {
  final HandwritingPad editor;

  ImageInsertAction(HandwritingPad editor) {
    super();
    this.editor = editor;
  }

  @Override
  public void onLongPress() {
    editor.fiiNote.prepareInsert();
    editor.editor.menuHandler.insertText(SpanUtils.wrapSpan("\uFFFC", new CheckboxSpan(0, null)), false, true);
  }
}
