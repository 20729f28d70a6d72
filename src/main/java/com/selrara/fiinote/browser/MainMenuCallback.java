/*
 * Handles picks from the browser's main popup menu by mapping the clicked index to an action. The
 * index is shifted down by one into item. Items 0 and 1 are fixed, and later entries are counted
 * from startIndex, which is 2 below API 19 and 3 from API 19, where item 2 opens the template
 * market. Dismissing the popup deselects its anchor view.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.dlg.TemplateSpinnerDialog;
import com.selrara.fiinote.editor.TemplateMarket;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.gartabex.freenote.R;

final class MainMenuCallback implements ListPopupCallback {
    final BrowserActivity activity;
    final View view;

    MainMenuCallback(BrowserActivity activity, View view) {
       this.activity = activity;
       this.view = view;
   }

	 @Override
   public final void onDismissed() {
		 view.setSelected(false);
	 }

	 @Override
	 public final boolean onItemClicked(int index) {
		 int startIndex = 2;
			 // Index 0 gives item -1, which matches no branch and only returns true.
			 int item = index - 1;
		     if (item == 0) {
		    	 LinkAccountDialog.show(activity, 0);
		   } else if (item == 1) {
               activity.openDefaultNotebook();
       } else {
		    	 // From API 19 every later entry shifts down by one. For example, the settings
		    	 // entry (startIndex + 6) is item 8 below API 19 and item 9 from API 19.
		    	 if (Build.VERSION.SDK_INT >= 19) {
		  	  	   if (item == startIndex) {
			  								TemplateMarket.openMarket(activity);
			  								return true;
		  	   	 }
		  	   startIndex = 3;
		    	 }
		    	 
		    	 if (item == startIndex) {
			       	  activity.enterSearch();
		         } else if (item == startIndex + 1) {
                      activity.showColorPicker();
		    	 } else if (item == startIndex + 2) {
                     // A ResetClickListener is handed to the template dialog so it can reapply
                     // theme and icon colors when it calls back.
                     new TemplateSpinnerDialog(activity, activity.notebookPath, new ResetClickListener(activity))
                             .show();
	         } else if (item == startIndex + 3) {
		        	  MenuDialogs.showInsertPopup(activity, view);
             } else if (item == startIndex + 4) {
              	 activity.openCalendar(-1, -1, -1, false);
		    	 } else if (item == startIndex + 5) {
	               // The lock is started with the notebook's base section and its path with the
	               // section stripped.
	               activity.sliderHelper.beginLock(NoteRegistry.baseSectionOf(activity.notebookPath),
	                   NoteRegistry.stripSection(activity.notebookPath));
       	     } else if (item == startIndex + 6) {
                       activity.scrollFrame.showMenu(R.layout.nest_menu_set_layout,
                         true, true, null, false);
                       new SettingsPanel2(activity, false);
               } else if (item == startIndex + 13) {
		    	  		  AppSettings.setLargeFontList(!AppSettings.getInstance((Context) null).largeFontList);
	               activity.pageList.invalidateViews();
	          } else if (item == startIndex + 15) {
               if (FavNotifier.isFavorite(activity, activity.notebookPath)) {
            		  FavNotifier.cancelFavorite(activity, activity.notebookPath);
            	 } else {
            		  FavNotifier.showFavoriteNotification(activity, activity.notebookPath,
            				  FavNotifier.registerFavorite(activity, activity.notebookPath, true), true);
            	 }
	         } else if (item == startIndex + 14) {
			     	  // Offset 14 adds a page shortcut for the current notebook.
			     	  ShortcutHelper.addPageShortcut(activity, activity.notebookPath);
	         }
         }
         return true;
  		}
}
