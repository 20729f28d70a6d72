/*
 * Abstract undo entry linked in a NodeList, carrying a fixed kind tag; subclasses implement apply
 * for redo and tryApply for undoing toward the given node.
 */
package com.selrara.fiinote.util;

import android.content.Context;

public abstract class UndoNode extends ListNode {
	protected abstract boolean tryApply(Context context, UndoNode o);

	protected abstract void apply(Context context);

	public UndoNode(int k) {
		kind = k;
	}

	public final int kind;
}
