/*
 * Backs the browser's page list with an array of ListEntry items and a parallel checked array
 * holding each row's selection. Callers move items, restore or change the selection, and read back
 * checked leaf keys, while getView binds each row through PageListItemView. For 30 or more pages,
 * beginReveal and stepReveal grow the reported count in steps driven by handler message 4 until
 * the full length shows. checked must stay as long as pages, because the loops index both arrays
 * with one counter.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

/**
 * Adapter which populates the list of pages.
 *
 */
public final class PageListAdapter extends BaseAdapter {
    /**
     * The constructor casts its context to BrowserActivity, so the adapter only works inside that
     * activity.
     */
    private final BrowserActivity activity;
    /**
     * checked[i] is the selection of pages[i]; other browser classes write it directly.
     */
    public boolean[] checked;

    private LayoutInflater inflater;

    /**
     * Typeface for rendering page names
     */
    private Typeface typeface;

    /**
     * The page to be hidden, it is left vacant
     */
    private int hiddenPosition = -1;

    /**
     * Number of rows reported during a reveal; 0 means no reveal is running, so getCount returns
     * the full length.
     */
    private int visibleCount;

    private ListEntry[] pages;

    /**
     * checked starts all false with one entry per item. An empty items array gives a zero-length
     * checked array, which getView treats as nothing to draw.
     */
    public PageListAdapter(Context context, ListEntry[] items, Typeface typeface) {
        pages = items;
        activity = (BrowserActivity) context;
        checked = new boolean[pages.length];
        this.typeface = typeface;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Linear scan by key that returns -1 when no entry matches; path must be non-null because
     * equals is called on it.
     */
    public int indexOfItem(String path) {
        int i;
        for (i = 0; i < pages.length; i++) {
            if (path.equals(pages[i].key))
                return i;
        }
        return -1;
    }

    /**
     * position must be non-negative; positions at or past the end give null.
     */
    public ListEntry getPage(int position) {
        return (position >= pages.length) ? null : pages[position];
    }

    /**
     * When the new array has the same length, the moved row's check state travels with it. For
     * example, with start 2 and end 5, entries 3 to 5 shift down to 2 to 4, and the old checked[2]
     * lands at 5. A different length drops all selection.
     */
    public void moveItem(ListEntry[] items, int start, int end) {
        if (items.length == pages.length) {
            pages = items;
            boolean bl = checked[start];
            if (start < end) {
                System.arraycopy(checked, start + 1, checked, start, end - start);
            } else {
                // Moving toward the front shifts entries one place back. For example, start 5 and
                // end 2 copies 4 to 5, 3 to 4 and 2 to 3.
                for (; start > end; start--) {
                    checked[start] = checked[start - 1];
                }
            }
            checked[end] = bl;
        } else {
            pages = items;
            checked = new boolean[pages.length];
        }
        notifyDataSetChanged();
    }

    /**
     * Restores selection state from an older list of pages
     *
     * @param oldPages
     *            The old list of the pages
     * @param oldSelected
     *            The old selection states
     */
    public void restoreSelection(ListEntry[] oldPages, boolean[] oldSelected) {
        for (int i = 0; i < pages.length; i++) {
            // Entries without a key cannot be matched. oldSelected must be at least as long as
            // oldPages, and checks are only added here, never cleared.
            if (pages[i].key == null) continue;
            for (int j = 0; j < oldPages.length; j++) {
                if (oldSelected[j] && pages[i].key.equals(oldPages[j].key)) {
                    checked[i] = true;
                    break;
                }
            }
        }
    }

    /**
     * Compares by reference and returns whether the typeface was replaced.
     */
    public boolean setTypeface(Typeface typeface) {
        if (this.typeface != typeface) {
            this.typeface = typeface;
            return true;
        }
        return false;
    }

    public boolean beginReveal() {
        // Lists shorter than 30 are shown at once; longer ones start the reveal at one row.
        if (pages.length < 30)
            return false;
        visibleCount = 1;
        return true;
    }

    /**
     * Proceeds to next page reveal
     */
    public void stepReveal(Handler handler) {
        // 0 means the reveal has finished or never started, so a late message has no effect.
        if (visibleCount == 0)
            return;

        int interval;

        // The count grows 1, 4, 8, 16 and then by 30 per step, with delays of 250, 250, 100 and
        // then 50 ms. For 40 pages the steps are 4, 8, 16 and 46, and 46 ends the reveal.
        if (visibleCount == 1) {
            visibleCount = 4;
            interval = 250;
        } else if (visibleCount == 4) {
            visibleCount = 8;
            interval = 250;
        } else if (visibleCount == 8) {
            visibleCount = 16;
            interval = 100;
        } else {
            visibleCount += 30;
            interval = 50;
        }

        // Reaching the full length resets the count to 0 so getCount falls back to pages.length;
        // otherwise message 4 is posted with this step's delay.
        if (visibleCount >= pages.length) {
            visibleCount = 0;
        } else {
            handler.sendEmptyMessageDelayed(4, interval);
        }

        notifyDataSetChanged();
    }

    public ListEntry[] getPages() {
    	return pages;
    }
    
    /**
     * Counts leaf entries among the rows getCount reports, so during a reveal only the revealed
     * part is counted.
     */
    public int countItems() {
        int len = 0;
        ListEntry o;
        int items = getCount();
        for (int i = 0; i < items; i++) {
        	o = getPage(i);
            if (o.isLeaf()) {
                len++;
            }
        }
        return len;
    }

    /**
     * Counts checked leaves over the whole array, whatever the reveal state.
     */
    public int countCheckedItems() {
        int len = 0;
        ListEntry o;
        for (int i = 0; i < checked.length; i++) {
            o = getPage(i);
            if (checked[i] && o.isLeaf()) {
                len++;
            }
        }
        return len;
    }

    /**
     * The array is sized by countCheckedItems and then filled in list order with the same
     * checked-and-leaf test, so the two loops must stay in step.
     */
    public String[] getCheckedIds() {
        int len = countCheckedItems();
        ListEntry o;
        String[] arr = new String[len];
        int ii = 0;
        for (int i = 0; i < checked.length; i++) {
            o = getPage(i);
            if (checked[i] && o.isLeaf()) {
                arr[ii++] = o.key;
            }
        }
        return arr;
    }

    /**
     * Marks every row, including non-leaf rows, although only leaves are counted or returned as
     * ids.
     */
    public void selectAll() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = true;
        }
        activity.updateCountText();
    }

    public void clearSelection() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
        activity.updateCountText();
    }

    @Override
    public int getCount() {
        return (visibleCount > 0) ? visibleCount : pages.length;
    }

    @Override
    public Object getItem(int position) {
        return getPage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list returns the recycled view unchanged, which may be null.
        if (checked.length == 0) {
            return convertView;
        }

        View v;

        if (convertView == null) {
            v = ViewInflater.inflate(inflater, R.layout.browser_list_item2);
        } else {
            v = convertView;
            // Clears any animation left on a recycled row.
            v.setAnimation(null);
        }

        // Without a notes store the row is returned unbound.
        if (NoteRegistry.getNotesStore() == null) {
            return v;
        }

        PageListItemView pageView = (PageListItemView) v.findViewById(R.id.page);
        pageView.setBackgroundDrawable(null);
        ListEntry note = getPage(position);

        // Rows with neither key nor folder are made clickable, and all other rows are made neither
        // clickable nor long-clickable.
        if (note.key == null && note.folder == null) {
            pageView.setLongClickable(false);
            pageView.setClickable(true);
        } else {
            pageView.setLongClickable(false);
            pageView.setClickable(false);

            // The item being hidden is left vacant
            if (position == this.hiddenPosition) {
                v.setVisibility(View.INVISIBLE);
                return v;
            }
        }

        // Visibility is reset because a recycled row may have been the hidden one.
        v.setVisibility(View.VISIBLE);
        // The row receives the sort field without its offset, the search flag, the typeface, the
        // title color and its checked state.
        pageView.bind(v, note, position,
                NotebookManager.stripOffset(activity.getSortMode()),
                activity.inSearch, typeface,
                BrowserActivity.titleColor, checked[position]);
        return v;
    }
}
