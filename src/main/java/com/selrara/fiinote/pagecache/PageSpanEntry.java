/*
 * A cache entry for one text span, matched on key plus page, start and end.
 */
package com.selrara.fiinote.pagecache;

public final class PageSpanEntry extends PageEntry {
        public int page;
        public int start;
        public int end;
    }
