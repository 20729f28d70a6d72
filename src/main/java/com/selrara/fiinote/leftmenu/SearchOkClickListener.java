/*
 * Runs the action of the search panel's OK button. It always closes the panel first, then builds
 * the key and acts on it according to the mode. Mode 0 searches in the browser or opens a search
 * results screen. Mode 2 replaces a range of the editor text with an image span made from the key.
 * Any other mode rewrites the tapped link when the host is FiiNote. A null key skips the action.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.selrara.fiinote.text.NoteLinkSpan;

final class SearchOkClickListener implements View.OnClickListener
{
    final SearchPanel panel;
    final int mode;
    final Activity activity;
    /**
     * Text and range used only in mode 2, where the editor text from start to end is replaced.
     * There sequence must be a FiiSpannableStringBuilder.
     */
    final CharSequence sequence;
    final int start;
    final int end;

    SearchOkClickListener(SearchPanel panel, int mode, Activity activity, CharSequence sequence, int start, int end)
    {
        this.panel = panel;
        this.mode = mode;
        this.activity = activity;
        this.sequence = sequence;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onClick(View view)
    {
        // Setting userEdited stops the panel's SearchCallback from acting a second time.
        panel.userEdited = true;
        panel.dismissPanel();

        // Unlike SearchCallback, mode 0 here never searches inside the note, even in FiiNote;
        // every host except BrowserActivity gets the search results screen.
        if(mode == 0)
        {
            String key = panel.buildResultKey();
            if (key != null) {
                if(activity instanceof BrowserActivity){
                    ((BrowserActivity)activity).performSearch(key);
                } else {
                    SearchHelper.showSearchResults(activity, key, false);
                }
            }
        }
        else if(mode == 2)
        {
            String code = panel.buildResultKey();
            // The page image cache is evicted before the text changes, so the note is redrawn with
            // the new image span.
            if(code != null && activity instanceof FiiNote && AppSettings.editorState != null) {
                ImageCache.getInstance().evict(AppSettings.editorState.noteName);
                //应用新的模式
                ((FiiNote) activity).editor.menuHandler.replace(NoteLinkSpan.appendImage((FiiSpannableStringBuilder) sequence, code, 1, 6), start, end);
            }
        }
        else if(activity instanceof FiiNote)
        {
            // This branch covers modes 1 and 3, and any other mode besides 0 and 2; it needs a
            // FiiNote host and editor state.
            String code = panel.buildResultKey();
            if(code != null && AppSettings.editorState != null) {
                ImageCache.getInstance().evict(AppSettings.editorState.noteName);
                ((FiiNote) panel.activity).prepareForSearch();
                ((FiiNote) panel.activity).editor.menuHandler.applyLink(panel.textItem, 1, code);
            }
        }
    }
}
