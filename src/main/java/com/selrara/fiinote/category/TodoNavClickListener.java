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

final class TodoNavClickListener implements View.OnClickListener {
    final CategoryView outer;

    TodoNavClickListener(CategoryView outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        if (outer.host.activity instanceof HomeActivity) {
            UrlDialog.pasteClipboardUrl(outer.host.activity);
            String slot = "n2";
            try {
                // URLEncoder leaves letters and digits unchanged, so "n2" is used as it is; if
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
            outer.host.showCategoryAt("##todo/", false, true, 0);
        }
    }
}
