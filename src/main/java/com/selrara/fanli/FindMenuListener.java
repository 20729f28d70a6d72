/*
 * Click handler for the find button. With the flag set, it only hides the window, and only inside
 * a FiiNote. Outside a FiiNote, it searches in the browser directly. Otherwise it shows a two-item
 * drop-down whose choices FindPopupCallback handles.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class FindMenuListener implements View.OnClickListener {
    final SearchWindow owner;
    final boolean flag;

    FindMenuListener(SearchWindow sw, boolean f) {
        owner = sw;
        flag = f;
    }

    @Override
    public final void onClick(final View v) {
        if (flag) {
            if (owner.activity instanceof FiiNote) {
                owner.hide();
            }
            return;
        } else if (!(owner.activity instanceof FiiNote)) {
            SearchWindow.searchInBrowser(owner);
            return;
        }

        // The popup is 130 density-scaled pixels wide, widened to the button's width when the
        // button is wider.
        int w = (int) (130 * AppSettings.density);
        String[] list = new String[]{owner.activity.getString(R.string.find_in_page),
                owner.activity.getString(android.R.string.search_go)};
        ListPopupCallback callback = new FindPopupCallback(this);
        int btnW = v.getWidth();
        if (w < btnW) {
            w = btnW;
        }
        ListItemArrayAdapter<String> dataAdapter = new ListItemArrayAdapter<String>(owner.activity, R.layout.popup_menu_list_item2, R.id.list_item_tv, list);
        ListPopup popup = new ListPopup(owner.activity, dataAdapter, -1, w);
        popup.callback = callback;
        // The offset centers the popup under the button: with w 260 and btnW 100 it is -80. An
        // unmeasured button gives 0.
        int offset = btnW > 0 ? (-w + btnW) / 2 : 0;
        // Lifted 5 scaled pixels so it overlaps the button slightly.
        popup.popupWindow.showAsDropDown(v, offset, (int) (-5 * AppSettings.density));
    }
}
