/*
 * Toggles the notebook favorite. When off, it registers '##notes/##all' and shows its
 * notification. When on, it clears favorites but leaves the LATEST_PAGE and LAST_VIEWED_PAGE
 * entries alone, then refreshes the toggles.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class NotifyNotebookListener implements View.OnClickListener {

final NotifyBarDialog owner;
final Context context;
final View view; 

NotifyNotebookListener(NotifyBarDialog owner, Context context, View view) {
	this.owner = owner;
	this.context = context;
	this.view = view;
}

public final void onClick(View v) {
	if(owner.notebookToggle.isSelected() == false) {
		FavNotifier.showFavoriteNotification(context, "##notes/##all", FavNotifier.registerFavorite(context, "##notes/##all", true), true);
	} else {
		FavNotifier.clearFavorites(context);
	}
	owner.refreshToggles(context, view);
}
}
