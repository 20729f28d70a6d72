/*
 * Long-press handler: when the note's text field holds a non-empty selection, it asks the pad to
 * select a span over that range, and in every other case, including a refused span selection, it
 * opens the second toolbar.
 */
package com.selrara.fiinote.editor.core.write;

import android.text.Editable;
import android.text.Selection;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.LongPressCallback;

final class FormatSelectionAction implements LongPressCallback {
  final HandwritingPad editor;

  FormatSelectionAction(HandwritingPad editor) {
    super();
    this.editor = editor;
  }

  @Override
  public void onLongPress() {
    FiiEditText editText = editor.fiiNote.getEditText();
    if (editText != null) {
      Editable editable = editText.getText();
      if (editable.length() > 0) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start != end) {
          // A selection made backwards has start greater than end, so the bounds are swapped
          // first.
          if (start > end) {
            int t = start;
            start = end;
            end = t;
          }
          if (editor.selectSpanRange(editable, start, end)) {
            return;
          }
        }
      }
    }
    editor.showSecondToolbar();
  }
}
