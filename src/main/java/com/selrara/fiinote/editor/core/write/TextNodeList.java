/*
 * Tracks which CharStyle nodes occupy slots of the shared glyph bitmap, as a circular list linked
 * through prev and next. head is the most recently placed node, and walking prev from head.prev
 * runs from oldest to newest. A node with null prev counts as unlinked. addNode places nodes left
 * to right, wraps rows, and evicts overlaps in the same row.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.text.CharStyle;

/**
 * A doubly-linked circular list of CharStyle nodes for tracking text layout.
 */
public final class TextNodeList {

	protected CharStyle head;

	/**
	 * Returns null when the list is empty or the anchor is not linked; otherwise it links a copy
	 * just before the anchor in next order, and the copy becomes head when the anchor was head.
	 */
	public final CharStyle insertNodeAfter(CharStyle anchor) {
		if (head == null)
			return null;
		CharStyle node;

		if (head != head.prev) {
			if (head == anchor) {
				node = anchor.copy();
				node.next = head;
				node.prev = head.prev;
				node.prev.next = node;
				head.prev = node;
				head = node;
				return node;
			}
			node = head.prev;
			while (node != head) {
				if (node == anchor) {
					CharStyle copy = anchor.copy();
					copy.next = node;
					copy.prev = node.prev;
					copy.prev.next = copy;
					node.prev = copy;
					return copy;
				}
				node = node.prev;
			}
		} else {
			if (head == anchor) {
				node = anchor.copy();
				head.prev = node;
				head.next = node;
				node.next = node.prev = head;
				head = node;
				return node;
			}
		}
		return null;
	}

	/**
	 * Only prev fields are nulled, which is enough because membership is tested through prev
	 * everywhere.
	 */
	public final void clear() {
		if (head != null) {
			CharStyle node = head.prev;
			while (node != head) {
				CharStyle next = node.prev;
				node.prev = null;
				node = next;
			}
			head.prev = null;
			head = null;
		}
	}

	/**
	 * Places the node one gap after head, for example at 50 when head starts at 0 with width 40
	 * and the gap is 10. A node that would overflow maxWidth wraps to the next row, and back to
	 * row 0 when that row would overflow maxHeight.
	 */
	public final boolean addNode(CharStyle node, int maxWidth, int maxHeight, int lineHeight, int gap, CharStyle cursorRef) {
		if (head == null) {
			node.end = 0;
			node.start = 0;
			head = node;
			head.prev = node;
			head.next = node;
		} else {
			// Place node after current head
			node.start = head.start + head.run.getPixelWidth() + gap;
			if (node.start + node.run.getPixelWidth() + gap > maxWidth) {
				// Wrap to next row
				node.start = 0;
				node.end = head.end + lineHeight;
				if (node.end + lineHeight > maxHeight) {
					node.end = 0;
				}
			} else {
				node.end = head.end;
			}
			if (head == head.prev) {
				head.prev = node;
				head.next = node;
				node.next = node.prev = head;
				head = node;
			} else {
				boolean removed = false;
				CharStyle current = head.prev;
				while (current != head) {
					CharStyle prev = current.prev;
					// Evicts older nodes that overlap horizontally in the same row, stopping at
					// the first non-overlapping node after an eviction; it returns false on
					// cursorRef, and evictions already made in that scan stay in effect.
					if (current.end == node.end && current.start < node.start + node.run.getPixelWidth() + gap
							&& current.start + current.run.getPixelWidth() + gap > node.start) {
						if (current == cursorRef) {
							return false;
						}
						removeNode(current);
						removed = true;
					} else if (removed) {
						break;
					}
					current = prev;
				}
				node.next = head;
				node.prev = head.prev;
				node.prev.next = node;
				head.prev = node;
				head = node;
			}
		}
		return true;
	}

	/**
	 * Unlinked nodes are ignored. Removing head moves it to next, and if next was the node itself,
	 * the list becomes empty.
	 */
	public final void removeNode(CharStyle node) {
		if (node.prev != null) {
			if (node == head) {
				head = node.next;
			}
			if (node == head) {
				head = null;
			} else {
				node.next.prev = node.prev;
				node.prev.next = node.next;
			}
			node.prev = null;
		}
	}

}
