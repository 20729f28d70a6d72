/*
 * Acts on the panel's current key when the menu calls filter, and runs at most once per panel
 * because the first call sets userEdited. In mode 0 the key is searched in a way that fits the
 * host activity. In modes 1 and 3 the key is written back into the tapped link. Mode 2 and any
 * other mode do nothing. Any earlier action that sets userEdited, such as OK, cancel or remove,
 * turns this callback into a no-op.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.pagecache.SearchHelper;

final class SearchCallback implements ViewFilter
{
    final SearchPanel panel;
    final int mode;
    final Activity activity;

    SearchCallback(SearchPanel panel, int mode, Activity activity)
    {
        this.panel = panel;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean filter(View v, boolean isHintText)
    {
        // Once userEdited is true, every later call only returns true.
        if(!panel.userEdited) {
            panel.userEdited = true;

            // A null key means the text field was empty with no toggle selected, and then nothing
            // is searched.
            if(mode == 0)
            {
                String key = panel.buildResultKey();
                if (key != null) {
                    if(activity instanceof BrowserActivity){
                        ((BrowserActivity)activity).performSearch(key);
                    } else if(activity instanceof FiiNote){
                        // These early returns come after userEdited was set, so the search is not
                        // retried on a later call.
                        if(AppSettings.editorState == null) return true;

                        if(AppSettings.editorState.encoded && AppSettings.editorState.sourcePath == null) return true;

                        int modifier = SearchHelper.parseFlagCode(key);
                        key = SearchHelper.stripTypePrefix(modifier, key);

                        // The flag code is split off the key first, so findText gets the bare
                        // text. For example "0_foo" is passed as text "foo" with the parsed flags.
                        SearchHelper.findText((FiiNote)activity, 0, modifier, key, 0, false);
                    } else {
                        //启动搜索activity
                        SearchHelper.showSearchResults(activity, key, false);
                    }
                }
            }
            else if(mode == 1 || mode == 3)
            {
                // Modes 1 and 3 rewrite the tapped link span with the new key and evict the page
                // image cache first so the page redraws. This path runs only when the host is FiiNote.
                String code = panel.buildResultKey();
                // panel.activity is the same activity SearchPanel passed to this callback.
                if(code != null && AppSettings.editorState != null && panel.activity instanceof FiiNote) {
                    ImageCache.getInstance().evict(AppSettings.editorState.noteName);
                    ((FiiNote) panel.activity).prepareForSearch();
                    ((FiiNote) panel.activity).editor.menuHandler.applyLink(panel.textItem, 1, code);
                }
            }
        }
        return true;
    }
}
