/*
 * Undo history kept as a NodeList of UndoNode entries, with current pointing at the last applied
 * one and null meaning before the first. undo asks current to revert to its predecessor and steps
 * back only if tryApply succeeds; redo applies the next node, or head from the start. Each undo or
 * redo step calls onStateChanged(false) and, when the context is a HistoryHost, schedules a save.
 */
package com.selrara.fiinote.util;

import android.content.Context;

public abstract class UndoManager {

	public UndoManager(Context ctx) {
		this.context = ctx;
	}

	protected abstract void onStateChanged(boolean added);

	public void undo() {
		if (current != null) {
			// At head, prev is null, so success moves current back to null.
			if (current.tryApply(context, (UndoNode) current.prev))
				current = (UndoNode) current.prev;
			// Called even when tryApply fails.
			onStateChanged(false);
			if (context instanceof HistoryHost) {
				((HistoryHost) context).getHistory().scheduleSave();
			}
		}
	}

	public void redo() {
		if (current != null && current.next != null) {
			current = (UndoNode) current.next;
			current.apply(context);
			onStateChanged(false);
			if (context instanceof HistoryHost) {
				((HistoryHost) context).getHistory().scheduleSave();
			}
		} else if (current == null && stack.size != 0) {
			current = (UndoNode) stack.head;
			current.apply(context);
			onStateChanged(false);
			if (context instanceof HistoryHost) {
				((HistoryHost) context).getHistory().scheduleSave();
			}
		}
	}

	public final boolean hasCurrent() {
		return this.current != null;
	}

	/**
	 * True when redo would move: a next node exists, or current is before a non-empty stack.
	 */
	public final boolean canMove() {
		return current != null && current.next != null ||
		current == null && stack.size != 0
		;
	}

	/**
	 * No save is scheduled here.
	 */
	public final void clear() {
		stack.clear();
		current = null;
		onStateChanged(false);
	}

	public UndoNode current;
	public NodeList stack = new NodeList();
	protected final Context context;
}
