/*
 * Undo entry for a run of consecutive values of one type; UndoHistory grows count, and applying it
 * restores count segments starting at value.
 */
package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class CharInsertUndo extends UndoEntry {
  public int value;
  /**
   * Value 10 with count 3 covers 10, 11 and 12.
   */
  public int count;

  public CharInsertUndo(int type, int value) {
    // kind 1: a run of consecutive values
    super(1, type);
    this.value = value;
    this.count = 1;
  }

  @Override
  protected void apply(Context ctx) {
    tryApply(ctx, null);
  }

  @Override
  protected boolean tryApply(Context ctx, UndoNode thisNode) {
    EditorHost editor = (EditorHost) ctx;
    // Word wrap is reset in finally even when the restore throws; the method returns true on every
    // path.
    editor.setWordWrap(true);
    try {
      editor.getEditor().writeSession.writeArea.restoreSegments(type, value, count);
    } catch (Exception e) {
      return true;
    } finally {
      editor.setWordWrap(false);
    }
    return true;
  }
}
