/*
 * Toggles the pinned last-viewed page notification, pinning it when the icon is off and cancelling
 * it when on. refreshToggles then reads the result back, so the icon and panel reflect
 * FavNotifier's state.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class NotifyLastViewedListener implements View.OnClickListener {

final NotifyBarDialog owner;
final Context context;
final View view;

NotifyLastViewedListener(NotifyBarDialog owner, Context context, View view) {
	this.owner = owner;
	this.context = context;
	this.view = view;
}

public final void onClick(View v) {
	if(owner.lastViewedToggle.isSelected() == false) {
		FavNotifier.showPinnedPage(context, "LAST_VIEWED_PAGE");
	} else {
		FavNotifier.cancelFavorite(context, "LAST_VIEWED_PAGE");
	}
	owner.refreshToggles(context, view);
}
}
