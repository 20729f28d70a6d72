/*
 * From a HomeActivity, it replaces the current screen with BrowserActivity opened at the "n5"
 * slot, but only once the device is registered; otherwise it runs the registration prompt instead.
 * From any other activity it shows the "##secret/" category in place.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.gartabex.freenote.R;

import java.net.URLEncoder;

final class SecretNavClickListener implements View.OnClickListener {
    final CategoryView outer;

    SecretNavClickListener(CategoryView outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        if (this.outer.host.activity instanceof HomeActivity) {
            if (!AppSettings.isDeviceRegistered(this.outer.host.activity)) {
                // For an unregistered device only the prompt runs, and no navigation happens.
                AttachmentHelper.checkAndPrompt(this.outer.host.activity, true);
            } else {
                UrlDialog.pasteClipboardUrl(this.outer.host.activity);
                String slot = "n5";
                try {
                    // URLEncoder leaves letters and digits unchanged, so "n5" is used as it is; if
                    // encoding throws, the unencoded slot is kept.
                    slot = URLEncoder.encode(slot, "UTF-8");
                } catch (Exception ignored) {
                }
                NavigationHelper.reset();
                NavigationHelper.push(null, 5, 2);
                Intent intent = new Intent(this.outer.host.activity, BrowserActivity.class);
                intent.setData(Uri.parse("fiinote_find://" + slot));
                this.outer.host.activity.startActivity(intent);
                this.outer.host.activity.finish();
                // overridePendingTransition follows startActivity and finish so that it replaces
                // the default transition for this switch.
                this.outer.host.activity.overridePendingTransition(R.anim.right_to_left, R.anim.a_right_to_left);
            }
        } else {
            // "##secret/" has the "##name/" form that CategoryNode.matchesCategory tests for.
            this.outer.host.showCategoryAt("##secret/", false, true, 0);
        }
    }
}
