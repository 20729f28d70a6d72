/*
 * Keeps a static free list shared by all callers: obtain reuses the tail node or allocates a new
 * point, and recycle moves a whole list of points into the pool.
 */
package com.selrara.fiinote.brush.model;

import com.selrara.fiinote.util.ListNode;
import com.selrara.fiinote.util.NodeList;

/** Reusable 2D point kept in a shared pool. */
public final class PooledPoint extends ListNode {
    public float x;
    public float y;
    private static NodeList pool = new NodeList();

    public static PooledPoint obtain() {
        PooledPoint pp;
        // The pool starts empty, so points are created only when no recycled one is available.
        if (pool.size == 0) {
            pp = new PooledPoint();
        } else {
            pp = (PooledPoint) pool.tail;
            pool.remove(pp);
        }
        return pp;
    }

    public static void recycle(NodeList points) {
        // points is cleared after the append, so the caller's list no longer refers to nodes the
        // pool now holds.
        pool.append(points);
        points.clear();
    }
}
