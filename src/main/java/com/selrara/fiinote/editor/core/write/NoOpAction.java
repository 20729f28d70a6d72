/*
 * Long-press callback with an empty handler; the stored pad reference is never read.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.LongPressCallback;

final class NoOpAction implements LongPressCallback {
  final HandwritingPad editor;

  NoOpAction(HandwritingPad editor) {
    super();
    this.editor = editor;
  }

  @Override
  public void onLongPress() {
  }
}
