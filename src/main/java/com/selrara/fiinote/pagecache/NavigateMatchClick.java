/*
 * Opens a search result in the FiiNote editor at a stored position and string. Modes 0 and 1 open
 * the last note in the array with a false flag; any other mode opens the first note with true.
 */
package com.selrara.fiinote.pagecache;

import android.view.View;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;

final class NavigateMatchClick implements View.OnClickListener {
    final int mode;
    final FiiNote note;
    final NoteEntry[] thumbnailCache;
    final int position;
    final String str;

    NavigateMatchClick(int m, FiiNote n, NoteEntry[] a, int p, String s) {
        this.mode = m;
        this.note = n;
        this.thumbnailCache = a;
        this.position = p;
        this.str = s;
    }

    @Override
    public final void onClick(View v) {
        // The array must be non-empty, or indexing it throws ArrayIndexOutOfBoundsException on
        // click.
        if (mode != 1 && mode != 0) {
            note.openSearchResult(thumbnailCache[0].fileName, position, str, true);
        } else {
            note.openSearchResult(thumbnailCache[thumbnailCache.length - 1].fileName, position, str, false);
        }
    }
}
