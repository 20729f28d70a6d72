/*
 * Master toggle. Turning on takes the same path as the notebook toggle and posts the
 * '##notes/##all' favorite. Turning off clears favorites and cancels both pinned pages, the three
 * sources refreshToggles combines into the panel state.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.nm.FavNotifier;

final class NotifyPanelListener implements View.OnClickListener {

final NotifyBarDialog owner;
final Context context;
final View view;

NotifyPanelListener(NotifyBarDialog owner, Context context, View view) {
	this.owner = owner;
	this.context = context;
	this.view = view;
}

public final void onClick(View v) {
	if(owner.panelToggle.isSelected() == false) {
		FavNotifier.showFavoriteNotification(context, "##notes/##all", FavNotifier.registerFavorite(context, "##notes/##all", true), true);
	} else {
		FavNotifier.clearFavorites(context);
		FavNotifier.cancelFavorite(context, "LATEST_PAGE");
		FavNotifier.cancelFavorite(context, "LAST_VIEWED_PAGE");
	}
	owner.refreshToggles(context, view);
}
}
