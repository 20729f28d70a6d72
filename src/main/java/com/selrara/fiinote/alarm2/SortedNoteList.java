/*
 * Keeps note entries in ascending date order in a linked list. Each new entry goes after all
 * earlier dates and is placed among equal dates by a mode flag and an optional table of file-name
 * orders for each date.
 */
package com.selrara.fiinote.alarm2;

import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.CommonUtils;

import java.util.HashMap;

public final class SortedNoteList extends NodeList {
    public boolean add(NoteEntry entry, boolean desc) {
        return insertSorted(null, this, entry, desc);
    }

    public boolean addSorted(HashMap<Long, String[]> details, NoteEntry entry) {
        return insertSorted(details, this, entry, true);
    }

    /**
     * With no name table for o1's date, or no o2 in it, o1 stays first; if only o1 is missing, o1
     * goes after.
     */
    private static boolean precedes(HashMap<Long, String[]> details, NoteEntry o1, NoteEntry o2) {
        String[] d1 = details.get(o1.date);
        if (d1 == null) {
            return true;
        } else {
            int i2 = CommonUtils.indexOfString(d1, o2.fileName);
            if (i2 == -1) {
                return true;
            } else {
                int i1 = CommonUtils.indexOfString(d1, o1.fileName);
                return i1 == -1 ? false : i1 < i2;
            }
        }
    }

    /**
     * Appends when the list is empty or the new date is past the tail's. Otherwise the walk stops
     * at the first larger date. On an equal date, strict mode passes the entry unless precedes is
     * false, and non-strict mode stops unless precedes is true. It returns true only if an equal
     * date exists. For dates 10, 20, 30 and a new 20, strict inserts after the old 20 and
     * non-strict inserts before it.
     */
    private static boolean insertSorted(HashMap<Long, String[]> details, SortedNoteList list, NoteEntry entry, boolean strict) {
        if (list.tail != null && ((NoteEntry) list.tail).date >= entry.date) {

            NoteEntry pre = null;

            boolean found = false;

            for (NoteEntry ne = (NoteEntry) list.head; ne != null; ne = (NoteEntry) ne.next) {
                if (ne.date >= entry.date) {
                    if (strict) {
                        if (ne.date != entry.date) {
                            break;
                        }

                        if (details == null || precedes(details, ne, entry)) {
                            pre = ne;
                            found = true;
                            continue;
                        }
                    } else {
                        if (ne.date != entry.date) {
                            break;
                        }

                        if (details != null && precedes(details, ne, entry)) {
                            pre = ne;
                            found = true;
                            continue;
                        }
                    }

                    found = true;
                    break;
                }

                pre = ne;
            }

            if (pre != null) {
                list.insertAfter(pre, entry);
            } else {
                list.addFirst(entry);
            }

            return found;
        } else {
            list.addLast(entry);
            return false;
        }
    }
}
