/*
 * Handles taps on the browser's note list in one of three modes. When a pick prompt is active, the
 * tapped page is returned to the caller as the activity result. In search mode, a leaf row is
 * toggled checked after a short delay. Otherwise the row is opened according to its kind: a dated
 * folder opens the calendar, a notebook entry switches notebooks, an empty key starts a search or
 * changes the list type, and any other key opens that page.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.AppSettings;

import java.util.Calendar;
import java.util.Date;

/** Item-click callback for the note list. */
final class ItemClickHandler implements AdapterView.OnItemClickListener {
    final BrowserActivity activity;

    ItemClickHandler(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        ListEntry listItem = this.activity.pageAdapter.getPage(i);
        if (listItem != null) {
            // Pick mode: only rows with a non-empty key that are not system notes can be chosen;
            // other rows are ignored.
            if (this.activity.pickPromptRes != 0) {
                if (listItem.key != null && listItem.key.length() != 0 && (listItem.note == null || !listItem.note.isSystem)) {
                    // The list's children cover only the visible rows, so the adapter position is
                    // shifted by the first visible position to find the row's view.
                    View childAt = this.activity.pageList.getChildAt(i - this.activity.pageList.getFirstVisiblePosition());
                    if (childAt != null) {
                        childAt.setPressed(true);
                    }
                    if (this.activity.pageType == 4) {
                        this.activity.getIntent().putExtra("BOOKMARK_PAGE", listItem.key);
                        // A negative anchor encodes an index as -anchor - 1. For example, anchor
                        // -1 gives index 0 and anchor -5 gives index 4.
                        if (listItem.note == null && listItem.anchor < 0) {
                            this.activity.getIntent().putExtra("BOOKMARK_INDEX", -listItem.anchor - 1);
                        }
                        // -1 is Activity.RESULT_OK. Bitmaps are freed by refresh2 before the
                        // activity finishes.
                        this.activity.setResult(-1, this.activity.getIntent());
                        this.activity.refresh2();
                        this.activity.finish();
                        return;
                    }
                    this.activity.getIntent().putExtra("BOOKMARK_PAGE", listItem.key);
                    this.activity.setResult(-1, this.activity.getIntent());
                    this.activity.refresh2();
                    this.activity.finish();
                }
            } else if (this.activity.inSearch) {
                if (listItem.isLeaf()) {
                    PressResetTask resetTask = new PressResetTask(this, i);
                    // The checked toggle runs 125 ms later in PressResetTask, so that the row's
                    // pressed state can show first.
                    this.activity.pageList.postDelayed(resetTask, 125L);
                }
            } else {
                int pos = i;
                View childAt2 = this.activity.pageList.getChildAt(pos - this.activity.pageList.getFirstVisiblePosition());
                if (childAt2 != null) {
                    childAt2.setPressed(true);
                }
                if (listItem.folder != null) {
                    // A folder with a fixed year opens the calendar on its own date. Otherwise it
                    // opens on its next date, and nothing happens when there is none.
                    if (listItem.folder.year != -1) {
                        this.activity.openCalendar(listItem.folder.year, listItem.folder.month, listItem.folder.dayOfMonth, false);
                    } else {
                        Date nextDate = listItem.folder.nextDate();
                        if (nextDate != null) {
                            Calendar instance = Calendar.getInstance();
                            instance.setTime(nextDate);
                            // Calendar.MONTH is 0-based and is passed on unchanged, the same as
                            // the folder's own month field.
                            this.activity.openCalendar(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE), false);
                        }
                    }
                } else if (listItem.key == null) {
                    // A row with no key and an empty hint stands for a notebook, named by its
                    // summary text.
                    if (listItem.hint.length() == 0) {
                        this.activity.switchNotebook(listItem.summary, -1);
                        this.activity.openCategoryFolder();
                    }
                } else if (listItem.key.length() == 0) {
                    // An empty key with a positive level switches the list to type 7; at level
                    // zero it runs the search instead.
                    if (listItem.level > 0) {
                        this.activity.setPageType(7);
                    } else {
                        this.activity.submitSearch();
                    }
                } else {
                    // Remember where the page was opened from, except for these list types
                    if (!(this.activity.pageType == 5
                        || this.activity.pageType == 6
                        || this.activity.pageType == 7
                        || (this.activity.pageType >= 9 && this.activity.pageType <= 15))) {
                        AppSettings.returnPageType = this.activity.pageType;
                        AppSettings.returnQuery = this.activity.queryText;
                        // Uses the same anchor decoding as the bookmark index. A non-negative
                        // anchor stores -1, meaning no position.
                        AppSettings.returnPosition = listItem.anchor < 0 ? -listItem.anchor - 1 : -1;
                    }
                    this.activity.openPageAnimated(listItem.key);
                }
            }
        }
    }

}
