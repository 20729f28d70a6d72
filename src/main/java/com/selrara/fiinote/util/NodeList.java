/*
 * Intrusive doubly linked list of ListNode objects, keeping head, tail and a size counter that
 * each method updates by hand. Nodes carry their own links, so a node belongs to one list at a
 * time, and adding re-links it without checking where it was. append and prepend splice in another
 * list's chain without clearing that list, so both then reach the same nodes. Index lookups walk
 * from head.
 */
package com.selrara.fiinote.util;

public class NodeList {
	public int size;
	public ListNode head, tail;

	public void clear() {
		size = 0;
		tail = head = null;
	}

	public final int indexOf(ListNode e) {
		ListNode ln = head;
		for (int i = 0; ln != null; ln = ln.next, i++)
			if (ln == e)
				return i;
		return -1;
	}

	/**
	 * Drops e and every node after it; e must be in this list. Example: A,B,C,D truncated at C
	 * leaves A,B with size 2.
	 */
	public final void truncateFrom(ListNode e) {
		if (e == null)
			return;
		if (e == head) {
			clear();
			return;
		}
		ListNode ln = e;
		int cnt = 0;
		while (ln != null) {
			ln = ln.next;
			cnt++;
		}
		size = size - cnt;
		tail = e.prev;
		// e is not head, so e.prev is non-null while the links are consistent.
		tail.next = null;
	}

	public final void remove(ListNode e) {
		if (head == null)
			return;
		// An unlinked node is either the only element or not in the list; only the first case
		// changes anything.
		if (e.next == null && e.prev == null) {
			if (head == e) {
				tail = head = null;
				size = 0;
			}
			return;
		}
		// A node with no prev that is not head is treated as not belonging here.
		if (e.prev != null)
			e.prev.next = e.next;
		else if (head == e)
			head = e.next;
		else
			return;
		if (e.next != null)
			e.next.prev = e.prev;
		else if (tail == e)
			tail = e.prev;
		else
			return;
		e.next = e.prev = null;
		size--;
		return;
	}

	public final void addFirst(ListNode e) {
		if (head == null) {
			tail = head = e;
			size = 1;
			e.prev = e.next = null;
			return;
		}
		head.prev = e;
		e.next = head;
		e.prev = null;
		head = e;
		size++;
	}

	/**
	 * ins goes right after e; e must be in this list and ins should be unlinked.
	 */
	public final void insertAfter(ListNode e, ListNode ins) {
		if (tail == e)
			tail = ins;
		ins.prev = e;
		ins.next = e.next;
		if (ins.next != null)
			ins.next.prev = ins;
		e.next = ins;
		size++;
	}

	public final void addLast(ListNode e) {
		if (head == null) {
			tail = head = e;
			e.next = e.prev = null;
			size = 1;
			return;
		}
		tail.next = e;
		e.prev = tail;
		e.next = null;
		tail = e;
		size++;
	}

	public final void insertBefore(ListNode e, ListNode ins) {
		if (head == e)
			head = ins;
		ins.next = e;
		ins.prev = e.prev;
		if (ins.prev != null)
			ins.prev.next = ins;
		e.prev = ins;
		size++;
	}

	public final ListNode get(int index) {
		ListNode ln = head;
		int i = 0;
		while (ln != null && i < index) {
			ln = ln.next;
			i++;
		}
		// Any negative index, or one at or past size, yields null.
		return i == index ? ln : null;
	}

	/**
	 * o keeps pointing at the spliced nodes afterwards.
	 */
	public final void prepend(NodeList o) {
		if (o.size == 0)
			return;
		ListNode old = head;
		head = o.head;
		o.tail.next = old;
		if (old != null)
			old.prev = o.tail;
		else
			tail = o.tail;
		size += o.size;
	}

	public final void append(NodeList o) {
		if (o.size == 0)
			return;
		if (head == null) {
			head = o.head;
			tail = o.tail;
			size = o.size;
		} else {
			tail.next = o.head;
			o.head.prev = tail;
			tail = o.tail;
			size += o.size;
		}
	}

	/**
	 * Index 0 and size are handled first, since get would return null at size. A negative index or
	 * one above size returns false with no change.
	 */
	public final boolean insertAt(int index, ListNode e) {
		if (index == 0) {
			addFirst(e);
			return true;
		}
		if (index == size) {
			addLast(e);
			return true;
		}
		ListNode ln = get(index);
		if (ln == null)
			return false;
		insertBefore(ln, e);
		return true;
	}
	// Members that the callers use under these names.
	public void add(com.selrara.fiinote.brush.model.PooledPoint p0) { addLast(p0); }
	public void add(com.selrara.fiinote.brush.model.Element p0) { addLast(p0); }
	public void appendAll(com.selrara.fiinote.util.NodeList p0) { append(p0); }
	public void clearAfter(com.selrara.fiinote.util.ListNode p0) { truncateFrom(p0); }
	/**
	 * Empties the whole list.
	 */
	public void clearAfterCurrent() { clear(); }
	public void prependAll(com.selrara.fiinote.util.NodeList p0) { prepend(p0); }
	public void push(com.selrara.fiinote.util.UndoNode p0) { addLast(p0); }
}
