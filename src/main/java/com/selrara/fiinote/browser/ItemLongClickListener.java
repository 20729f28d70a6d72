/*
 * Long-press handler for the page list. Entries with a note at a level above zero open the context
 * menu, while leaf entries enter search mode with the pressed row selected. Returning true
 * consumes the press, and returning false leaves it unconsumed.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.NotebookManager;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	 final BrowserActivity activity;

	 ItemLongClickListener(BrowserActivity activity) {
		 this.activity = activity;
	 }
	 
	 @Override
	 public final boolean onItemLongClick(AdapterView<?> parent, View view,
			 int position, long id) {
 			 ((ScrollListView) parent).cancelTracking();
            
			 // While pickPromptRes is nonzero, the press is consumed and nothing else happens.
			 if (activity.pickPromptRes != 0) return true;
 			 
      	 int sortMode = activity.getSortMode();
      	 ListEntry o = activity.pageAdapter.getPage(position);
      	 if (o != null) {
      		 if (o.note != null && o.level > 0) {
                // The pressed entry's key is stored in highlightPage before the menu opens on the
                // home button.
                activity.highlightPage = o.key;
              	activity.openContextMenu(activity.homeButton);
             	
             } else if (o.isLeaf()) {
               // In notebook view with sort field 0 (the sort mode with its offset stripped), the
               // press is not consumed and no selection starts.
               if (activity.pageType == -1 && NotebookManager.stripOffset(sortMode) == 0) {
                  return false;
               } else {
                  activity.enterSearch();
                  // A row that is already checked keeps the current multi-selection; otherwise the
                  // selection is reset to just this row and the count and rows are refreshed.
                  if (!activity.pageAdapter.checked[position]) {
                  	activity.pageAdapter.clearSelection();
               		activity.pageAdapter.checked[position] = true;
               		activity.updateCountText();
                     activity.pageList.invalidateViews();
                  }
               }
            }
         }

      	 return true;
 }
};
