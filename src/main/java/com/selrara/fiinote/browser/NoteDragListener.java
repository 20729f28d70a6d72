/*
 * Reacts to list drag and touch callbacks in the browser. A drag between two indices links the
 * dragged note beside a leaf neighbour through NoteRegistry, then rebuilds the section's entries
 * with the current sort and lets the adapter move the row. Outside search, a callback with equal
 * indices and no confirmation enters search mode, while onTouch shows a selection count header
 * when a leaf row is touched.
 */
package com.selrara.fiinote.browser;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.ArrayList;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.ScrollListener;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.gartabex.freenote.R;

final class NoteDragListener implements ScrollListener {
    final BrowserActivity activity;

    NoteDragListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(int startIdx, int endIdx, boolean confirmed) {
        if(!activity.inSearch)
        {
        	// Any other callback restores the category title that onTouch hid behind the selection
        	// header.
        	if(startIdx==endIdx && false==confirmed)
        		activity.enterSearch();
        	else{
        		activity.categorySelectText.setVisibility(View.INVISIBLE);
        		activity.categoryText.setVisibility(View.VISIBLE);
        	}
        }
        if (startIdx != endIdx) {
            ListEntry srcEntry = activity.pageAdapter.getPage(startIdx);
            ListEntry dstEntry = activity.pageAdapter.getPage(endIdx);
            // The source row must have a key; rows without one, or missing rows, leave the order
            // unchanged.
            if (srcEntry != null && dstEntry != null && srcEntry.key != null) {
                int sortVal = activity.getSortMode();
                NotebookManager order = NoteRegistry.storeOf(srcEntry.summary);

                // Dropped onto a leaf, the link direction comes from the sort offset and drag
                // direction; with an offset, dragging 2 to 5 passes true, without one it passes
                // false.
                if (dstEntry.isLeaf()) {
                    boolean ascending = NotebookManager.hasOffset(sortVal) ? startIdx < endIdx : startIdx > endIdx;
                    NoteRegistry.linkNotes(activity, order, new String[]{srcEntry.key}, dstEntry.key, ascending);
                } else if (startIdx < endIdx) {
                    ListEntry nextEntry = activity.pageAdapter.getPage(endIdx + 1);
                    if (nextEntry == null || !nextEntry.isLeaf()) return;
                    boolean ascending = NotebookManager.hasOffset(sortVal);
                    NoteRegistry.linkNotes(activity, order, new String[]{srcEntry.key}, nextEntry.key, !ascending);
                } else {
                    // Dropped upward onto a non-leaf at index 0 there is no earlier row, so the
                    // drop is ignored.
                    if (endIdx <= 0) return;
                    ListEntry prevEntry = activity.pageAdapter.getPage(endIdx - 1);
                    if (prevEntry == null || !prevEntry.isLeaf()) return;
                    boolean ascending = NotebookManager.hasOffset(sortVal);
                    NoteRegistry.linkNotes(activity, order, new String[]{srcEntry.key}, prevEntry.key, ascending);
                }

                // The offset is split into a newest-first flag and the bare sort mode, so the
                // rebuilt entries follow the same sort the list uses.
                boolean sectionNewest = NotebookManager.hasOffset(sortVal);
                int sectionSort = NotebookManager.stripOffset(sortVal);
                ListEntry[] sectionEntries = SearchHelper.buildListItems(activity, activity.notebookPath, sectionSort, sectionNewest);
                activity.pageAdapter.moveItem(sectionEntries, startIdx, endIdx);
            }
        } else if (!confirmed) {
        	ListEntry entry=activity.pageAdapter.getPage(startIdx);
            if (entry != null && entry.key!=null) {
            	// In search, touching an unchecked row makes it the only checked row and refreshes
            	// the count and rows; an already checked row keeps the current selection.
            	if(activity.inSearch && !activity.pageAdapter.checked[startIdx])
            	{
            		activity.pageAdapter.clearSelection();
            		activity.pageAdapter.checked[startIdx]=true;
            		activity.updateCountText();
            		activity.pageList.invalidateViews();
            	}
            }
        }
    }

    @Override
    public final boolean onTouch(int position) {
        ListEntry entry = activity.pageAdapter.getPage(position);
        // Only leaf rows accept the touch; other rows and missing entries return false.
        if (entry != null && entry.isLeaf()) {
            if(!activity.inSearch)
            {
	            // The header shows the select string, a red 1 and the item total, so with 12 items
	            // its tail reads 1 / 12.
	            SpannableStringBuilder builder = new SpannableStringBuilder(activity.getString(R.string.select)+"  ");
	            builder.append(SpanUtils.colored("1", Color.RED)).append(" / " + activity.pageAdapter.countItems());
	            activity.categorySelectText.setText(builder);
	            activity.categorySelectText.setVisibility(View.VISIBLE);
	            activity.categoryText.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        return false;
    }
}
