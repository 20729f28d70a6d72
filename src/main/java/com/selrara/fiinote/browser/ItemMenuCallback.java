/*
 * Handles picks from a per-item popup menu. With no names, only index 0 acts, and it toggles
 * select-all. Otherwise indices 0 to 2 move, copy or export the named notes, indices 3 and 4 act
 * only in notebook view, and the last label renames a single note. Dismissing the popup deselects
 * its anchor view.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.NoteRegistry;

final class ItemMenuCallback implements ListPopupCallback {
    final BrowserActivity activity;
    final String[] names;
    final CharSequence[] labels;
    final View view;
    /**
     * trash chooses between the duplicate dialog and the encrypt dialog for index 3.
     */
    final boolean trash;

    ItemMenuCallback(BrowserActivity activity, String[] names, View view,
                     boolean trash, CharSequence[] labels) {
         this.activity = activity;
         this.names = names;
         this.view = view;
         this.trash = trash;
         this.labels = labels;
    }

	 @Override
   public final void onDismissed() {
		 view.setSelected(false);
	 }

	 @Override
	 public final boolean onItemClicked(int index) {
		    if (names.length == 0) {
   			 if (index == 0) {
   				 activity.toggleSelectAll();
   			 }
			 } else {
             if (index == 0) {
              	activity.showMoveToMenu(view);
             } else if (index == 1) {
                 activity.showCopyToMenu(view);
             } else if (index == 2) {
                 NoteRegistry.startExportTask(activity,
                     (activity.pageType == -1) ? activity.notebookPath : null, names);
                 activity.exitSearch();
             }

             // Indices 3 and 4 have an action only in notebook view (pageType -1); in other views
             // they do nothing here.
             if (activity.pageType == -1) {
                 if (index == 3) {
                    if (trash) {
                       activity.showDuplicateDialog(names);
                    } else {
                       activity.showEncryptDialog(names);
                    }
                 } else if (index == 4) {
                    activity.showDateTagDialog(names);
                 }
             }

             // This check runs after the index branches rather than instead of them, so with a
             // single name the last label opens the title dialog for that name.
             if (names.length == 1 && index == labels.length - 1) {
              		activity.showTitleDialog(names[0]);
                  activity.exitSearch();
             }
  		   }
	  	  return true;
		}
}
