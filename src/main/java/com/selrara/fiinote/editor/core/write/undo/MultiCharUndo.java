/*
 * Undo entry holding up to len values of one type in a fixed array; UndoHistory fills the slots,
 * and applying it passes the array and count to restoreErased.
 */
package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class MultiCharUndo extends UndoEntry {
  public int[] values;
  /**
   * Only values[0] to values[count-1] are filled.
   */
  public int count;

  public MultiCharUndo(int type, int value, int len) {
    // kind 2: a list of arbitrary values
    super(2, type);
    this.values = new int[len];
    this.values[0] = value;
    this.count = 1;

  }

  @Override
  protected void apply(Context ctx) {
    tryApply(ctx, null);
  }

  @Override
  protected boolean tryApply(Context ctx, UndoNode thisNode) {
    EditorHost editor = (EditorHost) ctx;
    // Word wrap is reset in finally even when the restore throws; true is returned on every path.
    editor.setWordWrap(true);
    try {
      editor.getEditor().writeSession.writeArea.restoreErased(type, values, count);
    } catch (Exception e) {
      return true;
    } finally {
      editor.setWordWrap(false);
    }
    return true;
  }
}
