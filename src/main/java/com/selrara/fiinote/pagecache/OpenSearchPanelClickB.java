/*
 * Shows the search layout as a menu in the editor's scroll view and builds a SearchPanel on it,
 * seeded with the stored string.
 */
package com.selrara.fiinote.pagecache;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.gartabex.freenote.R;

final class OpenSearchPanelClickB implements View.OnClickListener {
    final FiiNote note;
    final String str;

    OpenSearchPanelClickB(FiiNote n, String s) {
        this.note = n;
        this.str = s;
    }

    @Override
    public final void onClick(View v) {
        View rawCanvas = note.scrollView.showMenu(R.layout.search, true, true, note.scrollView.container, false);
        // The panel object is not kept; it is only built against the view that showMenu returns.
        new SearchPanel(note, rawCanvas, 0, null, 0, 0, str);
    }
}
