/*
 * Cached preview data for one note, kept as a ListNode so the cache can hold it in its LRU list.
 */
package com.selrara.fiinote.pagecache;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.util.ListNode;

public class PageEntry extends ListNode {
        public String key;
        
        public long version;

        public FiiSpannableStringBuilder preview;
        public String thumbnailPath;
        public boolean hasText;
    }
