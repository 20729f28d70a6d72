/*
 * Orders NoteEntry objects by ascending category and returns 0 for equal categories; arguments of
 * any other type throw ClassCastException.
 */
package com.selrara.fiinote.pagecache;

import com.selrara.fiinote.alarm2.NoteEntry;

import java.util.Comparator;

final class OrderComparator implements Comparator {

    @Override
    public final int compare(Object p0, Object p1) {
        NoteEntry e1 = (NoteEntry) p0;
        NoteEntry e2 = (NoteEntry) p1;
        return e1.category > e2.category ? 1 : (e1.category == e2.category ? 0 : -1);
    }
}
