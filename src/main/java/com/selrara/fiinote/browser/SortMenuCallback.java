/*
 * Handles the sort popup. An index within labels picks a sort field, and any index past them flips
 * the direction for the current field. Both paths clear the query, switch to notebook view
 * (pageType -1), clear the intent data, store the sort for the notebook, refresh the list and show
 * a toast naming the direction.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.gartabex.freenote.R;

final class SortMenuCallback implements ListPopupCallback {
    final BrowserActivity activity;
    final CharSequence[] labels;
    /**
     * currentSort is the sort value given at construction; stripOffset gives its field index, and
     * hasOffset decides the direction toggle.
     */
    final int currentSort;

    SortMenuCallback(BrowserActivity activity, CharSequence[] labels, int currentSort) {
       this.activity = activity;
       this.labels = labels;
       this.currentSort = currentSort;
   }

	 @Override
   public final void onDismissed() {
  }

	 @Override
   public final boolean onItemClicked(int index) {
   if (index < labels.length) {
   	    // Picking the field already in use does nothing.
   	    if (index != NotebookManager.stripOffset(currentSort)) {
  		   activity.queryText = null;
   	       activity.pageType = -1;
           try {
               // Any exception from clearing the intent data is ignored.
               activity.getIntent().setData(null);
           } catch (Exception e) {
           }
 		   // Field 0 uses the default direction from settings, field 2 sorts ascending, and every
 		   // other field sorts descending.
 		   final boolean ascend = (index == 0) ? AppSettings.getInstance((Context) null).defaultAscend : 
              (index == 2);
 		   NoteRegistry.storeOf(activity.notebookPath).setSort(activity, NoteRegistry.stripSection(activity.notebookPath),
 						  index,
 						  ascend);
 		   
    	   activity.refreshList(false, false);
   		 Toast.makeText(activity, activity.getString(R.string.sort_) + " " +
   				 activity.getString(ascend ? R.string.ascend : R.string.descend),
   				 Toast.LENGTH_SHORT).show();
 	  }
   } else {
   		// Ascending or Descending
  		   final boolean ascend = !NotebookManager.hasOffset(currentSort);
 		   
  		   activity.queryText = null;
   	     activity.pageType = -1;
           try {
               activity.getIntent().setData(null);
           } catch (Exception e) {
           }
           NoteRegistry.storeOf(activity.notebookPath).setSort(activity, NoteRegistry.stripSection(activity.notebookPath),
 					  NotebookManager.stripOffset(currentSort),
 					  ascend);
  		   
   		activity.refreshList(false, false);
   		Toast.makeText(activity, activity.getString(R.string.sort_) + " " +
   				activity.getString(ascend ? R.string.ascend : R.string.descend),
 				 Toast.LENGTH_SHORT).show();
   }
   return true;
  }
}
