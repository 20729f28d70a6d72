/*
 * Click handler that first hides the keyboard. From HomeActivity it starts FiiNote with a fixed
 * data URI and finishes the home screen; from any other activity it opens the FanliPanel in place.
 */
package com.selrara.fanli;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class HomeOpenNoteListener implements View.OnClickListener {
    final SearchWindow owner;

    HomeOpenNoteListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        CommonUtils.hideKeyboard(owner.searchInput);
        if (owner.activity instanceof HomeActivity) {
            Intent intent = new Intent(owner.activity, FiiNote.class);
            // The RUN_SELF extra and the data URI are what the started FiiNote receives; finish
            // then closes the home activity.
            intent.putExtra("RUN_SELF", true);
            intent.setData(Uri.parse("fiinote_open://32"));
            owner.activity.startActivity(intent);
            owner.activity.finish();
        } else {
            FanliPanel.open(owner.activity);
        }
    }
}
