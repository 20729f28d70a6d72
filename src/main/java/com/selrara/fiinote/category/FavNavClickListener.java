/*
 * Navigates to the favourites. From a HomeActivity it pastes any clipboard URL, then replaces the
 * current screen with BrowserActivity opened at the "n7" slot. From any other activity it shows
 * the "##fav/" category in place.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.UrlDialog;
import com.gartabex.freenote.R;

import java.net.URLEncoder;

final class FavNavClickListener implements View.OnClickListener {
    final CategoryView outer;

    FavNavClickListener(CategoryView outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        if (outer.host.activity instanceof HomeActivity) {
            UrlDialog.pasteClipboardUrl(outer.host.activity);
            String slot = "n7";
            try {
                // URLEncoder leaves letters and digits unchanged, so "n7" is used as it is; if
                // encoding throws, the unencoded slot is kept.
                slot = URLEncoder.encode(slot, "UTF-8");
            } catch (Exception ignored) {
            }
            NavigationHelper.reset();
            NavigationHelper.push(null, 5, 2);
            Intent intent = new Intent(outer.host.activity, BrowserActivity.class);
            intent.setData(Uri.parse("fiinote_find://" + slot));
            outer.host.activity.startActivity(intent);
            outer.host.activity.finish();
            // overridePendingTransition follows startActivity and finish so that it replaces the
            // default transition for this switch.
            outer.host.activity.overridePendingTransition(R.anim.right_to_left, R.anim.a_right_to_left);
        } else {
            // "##fav/" has the "##name/" form that CategoryNode.matchesCategory tests for.
            outer.host.showCategoryAt("##fav/", false, true, 0);
        }
    }
}
