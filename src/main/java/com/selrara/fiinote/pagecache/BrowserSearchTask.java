/*
 * Hands a search query to the browser screen and closes the current activity. It first pastes any
 * clipboard URL through UrlDialog, then pushes a navigation entry through NavigationHelper. From
 * the main screen the helper is reset and a null intent is pushed. Otherwise an intent for the
 * FiiNote or CalendarActivity caller is pushed, and any other caller type ends the run before the
 * browser is launched. The query is URL-encoded and passed as the data of a fiinote_find URI.
 */
package com.selrara.fiinote.pagecache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;

import java.net.URLEncoder;

final class BrowserSearchTask implements Runnable {
        final Activity activity;
        final boolean fromMain;
        final String query;

        BrowserSearchTask(Activity a, boolean fromMain, String query) {
            this.activity = a;
            this.fromMain = fromMain;
            this.query = query;
        }

        @Override
        public final void run() {
            // The push mode stays 1 for a FiiNote caller; only the CalendarActivity branch changes
            // it, to 3.
            int mode = 1;
            UrlDialog.pasteClipboardUrl(activity);
            if (fromMain) {
                NavigationHelper.reset();
                NavigationHelper.push(null, 5, 2);
            } else {
                Intent intent;
                if (activity instanceof FiiNote) {
                    intent = new Intent(activity, FiiNote.class);
                    intent.putExtra("RUN_SELF", true);
                } else if (activity instanceof CalendarActivity) {
                    mode = 3;
                    intent = activity.getIntent();
                    // Only a non-null starting intent is cloned with cloneFilter, which keeps the
                    // action, data, type, component and categories but drops extras.
                    if (intent != null)
                        intent = intent.cloneFilter();
                } else return;
                NavigationHelper.push(intent, mode, 2);
            }
            if (activity instanceof Refreshable)
                ((Refreshable) activity).refresh2();
            String url = query;
            // If encoding throws, the raw query is used, since url was preset to it.
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
            }
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.setData(Uri.parse("fiinote_find://" + url));
            activity.startActivity(intent);
            // The caller is finished right after the browser starts, on every path that gets this
            // far.
            activity.finish();
        }
    }
