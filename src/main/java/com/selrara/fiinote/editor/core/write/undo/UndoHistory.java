/*
 * Records write-area edits as undo entries, merging quick successive edits of the same type into
 * one entry.
 */
package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.util.UndoManager;

public final class UndoHistory extends UndoManager {
  /**
   * Time of the last recorded edit, shared by both record methods for the 500 ms merge window.
   */
  private long lastTime;

  @Override
  protected void onStateChanged(boolean hasChanges) {
  }

  public UndoHistory(Context ctx) {
    super(ctx);
  }

  public final void recordInsert(int from, int c) {
    if (current == null) {
      current = new CharInsertUndo(from, c);
      stack.clear();
      stack.addLast(current);
    } else {
      // Nodes after current are dropped, so any redo branch is discarded before recording.
      stack.truncateFrom(current.next);
      // extend the current run when the value continues it within 500 ms
      if (current.kind == 1 && ((UndoEntry) current).type == from
          && (((CharInsertUndo) current).value + ((CharInsertUndo) current).count) == c
          && System.currentTimeMillis() - lastTime < 500) {
        ((CharInsertUndo) current).count++;
        lastTime = System.currentTimeMillis();
      } else {
        lastTime = System.currentTimeMillis();
        current = new CharInsertUndo(from, c);
        stack.addLast(current);
      }
    }
  }

  public final void recordMulti(int a, int value, int len) {
    // Without a current entry the stack is cleared and restarts from the new entry.
    if (current == null) {
      current = new MultiCharUndo(a, value, len);
      stack.clear();
      stack.addLast(current);
    } else {
      stack.truncateFrom(current.next);
      // With len 3, three quick calls fill one entry and the fourth starts a new one.
      if (current.kind == 2 && ((UndoEntry) current).type == a
          && ((MultiCharUndo) current).count < ((MultiCharUndo) current).values.length
          && System.currentTimeMillis() - lastTime < 500) {
        MultiCharUndo e = (MultiCharUndo) current;
        // A full entry is not extended; the next value starts a new entry instead.
        e.values[e.count++] = value;
        lastTime = System.currentTimeMillis();
      } else {
        lastTime = System.currentTimeMillis();
        current = new MultiCharUndo(a, value, len);
        stack.addLast(current);
      }
    }
  }
}
