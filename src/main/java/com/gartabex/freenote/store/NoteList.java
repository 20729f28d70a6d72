/*
 * Doubly linked list whose index field holds each note's position. add appends at the tail in
 * constant time, and remove unlinks a note and then renumbers all notes from head, so indexes stay
 * 0 to count - 1 without gaps.
 */
package com.gartabex.freenote.store;

/** The notes in order, linked through prev and next. */
public class NoteList {
	public Note head, tail;
	public int count;

	void add(Note note) {
		note.prev = tail;
		note.next = null;
		if (tail == null) head = note;
		else tail.next = note;
		tail = note;
		note.index = count++;
	}

	void remove(Note note) {
		if (note.prev == null) head = note.next;
		else note.prev.next = note.next;
		if (note.next == null) tail = note.prev;
		else note.next.prev = note.prev;
		count--;
		int i = 0;
		for (Note n = head; n != null; n = n.next) n.index = i++;
	}
}
