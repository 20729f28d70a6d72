/*
 * Handles the favourite-notification broadcast, which carries either a fiinote_open URI that
 * reopens the editor or a NAME key whose ACT extra selects removing, refreshing or cancelling that
 * favourite.
 */
package com.selrara.fiinote.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;

public class FavNotifyReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context loContext, Intent aIntent) {
		// Runs before any check, so the directories are set up even for broadcasts that are then
		// ignored.
		PathUtils.initDirs(loContext);
		if (Build.VERSION.SDK_INT >= 11) {
			String action = aIntent.getAction();
			if (action != null && action.equals("com.selrara.action.FavAction")) {
				Uri data=aIntent.getData();
				// A fiinote_open URI takes priority over the extras: system dialogs are closed
				// first, then FiiNote is started with the same URI.
				if(data!=null && "fiinote_open".equals(data.getScheme())) {
					loContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					Intent intent = new Intent(loContext, FiiNote.class);
					intent.putExtra("RUN_SELF", true);
					intent.setFlags(0x34200000);
					intent.setData(data);
					loContext.startActivity(intent);
					return;
				}
				final String key = aIntent.getStringExtra("NAME");
				if (key != null) {
					// A missing ACT defaults to 0, so it goes to the cancel branch along with
					// every value other than 1 or 2.
					final int act=aIntent.getIntExtra("ACT", 0);
					if (act==2) {
						FavNotifier.removeFavorite(loContext, key);
						return;
					} else if (act==1) {
						if(NoteRegistry.initStorage(loContext,false)==0) {
							// A key starting with '#' is registered, and its returned id is shown;
							// any other key is looked up as a note and skipped if not found.
							if (key .charAt( 0) == '#') { 
								int fid=FavNotifier.registerFavorite(loContext, key,true);
								FavNotifier.showFavoriteNotification(loContext, key, fid, true);
							} else {
								final NoteEntry entry = NoteRegistry.findNote(key, null);
								if (entry != null)FavNotifier.refreshFavorite(loContext, entry, true);
							}
						}
						return;
					}else  {
						FavNotifier.cancelFavorite(loContext, key);
						return;
					} 					
				}
			}
		}
	}
	

}
