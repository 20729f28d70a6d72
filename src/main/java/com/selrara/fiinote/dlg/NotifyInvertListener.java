/*
 * Flips the inverted-notification toggle, stores the new value with AppSettings, then calls
 * FavNotifier.restoreFavorites. Unlike the other toggles, it sets its own state rather than
 * re-reading it through refreshToggles.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.nm.FavNotifier;

final class NotifyInvertListener implements View.OnClickListener {

final NotifyBarDialog owner;
final Context context;

NotifyInvertListener(NotifyBarDialog owner, Context context) {
	this.owner = owner;
	this.context = context;
}

public final void onClick(View v) {
	owner.invertToggle.setSelected(!owner.invertToggle.isSelected());
	AppSettings.setInvertNotification(owner.invertToggle.isSelected());
	FavNotifier.restoreFavorites(context, false);
}
}
