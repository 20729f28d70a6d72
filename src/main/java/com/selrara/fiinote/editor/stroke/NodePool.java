/*
 * FIFO chain of EventNodes for reuse: takeNode pops the head or returns null when empty, pushNode
 * appends at the tail, and appendPool splices another pool's chain without copying. The source
 * pool still points at those nodes afterward, so it must be cleared, as StrokeRecorder.reset does.
 */
package com.selrara.fiinote.editor.stroke;

/**
 * 链表池
 */

final class NodePool {
    private EventNode head, tail;
    private int size;

    EventNode takeNode() {
        EventNode n = null;
        if (head != null) {
            n = head;
            head = head.next;
            if (head == null)
                tail = null;
            n.next = null;
            size--;
        }
        return n;
    }

    void pushNode(EventNode n) {
        if (tail == null) {
            tail = n;
            head = n;
        } else {
            tail.next = n;
            tail = n;
        }
        size++;
    }

    void appendPool(NodePool p)
    {
        if (tail == null) {
            head = p.head;
            tail = p.tail;
        } else if (p.head != null) {
            tail.next = p.head;
            tail = p.tail;
        }
        size += p.size;
    }

    void clearPool() {
        tail = null;
        head = null;
        size = 0;
    }
}
