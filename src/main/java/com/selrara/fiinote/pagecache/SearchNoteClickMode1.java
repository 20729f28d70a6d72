/*
 * Runs SearchHelper.findText for the stored position and string with mode 1 and the current
 * searchAll flag, without first restoring the saved match position.
 */
package com.selrara.fiinote.pagecache;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SearchNoteClickMode1 implements View.OnClickListener {
    final FiiNote note;
    final int position;
    final String str;

    SearchNoteClickMode1(FiiNote n, int p, String s) {
        this.note = n;
        this.position = p;
        this.str = s;
    }

    @Override
    public final void onClick(View v) {
        SearchHelper.findText(note, -1, position, str, 1, SearchHelper.searchAll);
    }
}
