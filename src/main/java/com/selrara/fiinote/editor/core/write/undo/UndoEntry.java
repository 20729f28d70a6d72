/*
 * Base undo node that passes kind to UndoNode and adds a fixed type tag.
 */
package com.selrara.fiinote.editor.core.write.undo;

import com.selrara.fiinote.util.UndoNode;

public abstract class UndoEntry extends UndoNode {
  public final int type;

  public UndoEntry(int kind, int type) {
    super(kind);
    this.type = type;
  }
}
