/*
 * Works like the last-viewed toggle but for the latest page. It pins LATEST_PAGE when off, cancels
 * it when on, then refreshes all toggles from FavNotifier.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class NotifyLatestListener implements View.OnClickListener {

final NotifyBarDialog owner;
final Context context;
final View view;

NotifyLatestListener(NotifyBarDialog owner, Context context, View view) {
	this.owner = owner;
	this.context = context;
	this.view = view;
}

public final void onClick(View v) {
	if(owner.latestToggle.isSelected() == false) {
		FavNotifier.showPinnedPage(context, "LATEST_PAGE");
	} else {
		FavNotifier.cancelFavorite(context, "LATEST_PAGE");
	}
	owner.refreshToggles(context, view);
}
}
