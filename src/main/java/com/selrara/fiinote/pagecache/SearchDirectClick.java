/*
 * Asks SearchHelper to show its finding dialog for the editor, using the position and string fixed
 * when the listener was built.
 */
package com.selrara.fiinote.pagecache;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SearchDirectClick implements View.OnClickListener {
    final FiiNote note;
    final int position;
    final String str;

    SearchDirectClick(FiiNote n, int p, String s) {
        this.note = n;
        this.position = p;
        this.str = s;
    }

    @Override
    public final void onClick(View v) {
        SearchHelper.showFindingDialog(note, position, str);
    }
}
