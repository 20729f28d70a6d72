/*
 * Click handler for a row of buttons that acts only in search mode. It sets the category of every
 * checked note, stamps its sync time, shows it through FavNotifier and saves the affected stores.
 * In notebook view the notes are looked up and saved in that notebook's store; elsewhere they are
 * found with a fallback lookup, and the notes and archive stores are both saved. Search mode then
 * ends, and rows are redrawn if any note changed.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.nm.FavNotifier;

final class PriorityClickListener implements View.OnClickListener {
    final BrowserActivity activity;
    final int[] buttonIds;

    PriorityClickListener(BrowserActivity activity0, int[] buttonIds0) {
         activity = activity0;
         buttonIds = buttonIds0;
    }

	 @Override
	 public final void onClick(View v) {
		 if (activity.inSearch) {
		        // The button's index minus one picks a pen color, and the first button maps to
		        // penColors.length. Any result outside 0 to penColors.length stops here.
		        int color = CommonUtils.indexOfInt(buttonIds, v.getId()) - 1;
 		        if (color == -1) color = AppSettings.penColors.length;
		        if (color < 0 || color > AppSettings.penColors.length) return;
		        
		        boolean changed = false;
           String[] notes = activity.pageAdapter.getCheckedIds();
           if (notes.length > 0) {
               NoteEntry o;
               // Lookups, edits and saves all run while holding NoteRegistry.lock.
               synchronized (NoteRegistry.lock) {
            	      for (String note : notes) {
               		   if (activity.pageType == -1) {
               			   o = NoteRegistry.storeOf(activity.notebookPath).findNote(note);
                       } else {
               			   o = NoteRegistry.findNoteWithFallback(note,
               					   null, false);
                       }
                       if (o != null) {
               				// The stored category is color + 1, and the penColors.length value
               				// becomes 0. For example, color 0 stores 1, while the first button
               				// stores 0.
               				o.category = (color == AppSettings.penColors.length) ? 
               							0 : color + 1;
               				o.syncTime = System.currentTimeMillis();
               		
               		   changed = true;
               		   FavNotifier.showFavorite(activity, o);
                       }
               	  }
                   
                   // Saving happens once after the loop and runs even if no note was found.
                   if (activity.pageType == -1) {
               			NoteRegistry.storeOf(activity.notebookPath).save(activity);
               	} else {
               		  NoteRegistry.getNotesStore().save(activity);
               		  NoteRegistry.getArchiveStore().save(activity);
               	}
                 }
            }

		        // Search mode ends even when nothing was checked or nothing changed.
		        activity.exitSearch();
		        if (changed) {
                 activity.pageList.invalidateViews();
            }
         }
     }
 }
