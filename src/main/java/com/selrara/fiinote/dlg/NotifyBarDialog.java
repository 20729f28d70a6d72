/*
 * Shows a dialog of notification-bar toggles: the whole panel, the notebook favorites entry, the
 * latest page, the last viewed page and inverted styling. Each icon and its text label share one
 * listener. The first four listeners act through FavNotifier, then call refreshToggles, which
 * re-reads FavNotifier so the icons and the external nm view match the actual state. OK and Cancel
 * do nothing extra.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class NotifyBarDialog {
	private final AlertDialog dialog;
	/**
	 * Package-private so the listeners, which receive this dialog, can read and set the selected
	 * states.
	 */
	ImageView panelToggle;
	ImageView notebookToggle;
	ImageView latestToggle;
	ImageView lastViewedToggle;
	ImageView invertToggle;
	
	public NotifyBarDialog(final Context context, final View nm) {
		View layout = ViewInflater.inflate(context, R.layout.dlg_notificationbar);
		NotifyPanelListener panelListener = new NotifyPanelListener(this, context, nm);
		
		panelToggle = (ImageView)layout.findViewById(R.id.set_notify_panel);
		panelToggle.setOnClickListener(panelListener);
		layout.findViewById(R.id.set_notify_panel_txt).setOnClickListener(panelListener);
		
		// Below API 11 the panel toggle and its label are dimmed and disabled, and refreshToggles
		// keeps the toggle unselected.
		CommonUtils.setEnabledWithAlpha(panelToggle, Build.VERSION.SDK_INT >= 11);
		CommonUtils.setEnabledWithAlpha(layout.findViewById(R.id.set_notify_panel_txt), Build.VERSION.SDK_INT >= 11);
		
		NotifyNotebookListener notebookListener = new NotifyNotebookListener(this, context, nm);
		
		notebookToggle = ((ImageView)(layout.findViewById(R.id.set_notify_notebook)));
		notebookToggle.setOnClickListener(notebookListener);
		layout.findViewById(R.id.set_notify_notebook_txt).setOnClickListener(notebookListener);
		
		NotifyLatestListener latestListener = new NotifyLatestListener(this, context, nm);
		
		latestToggle = (ImageView)(layout.findViewById(R.id.set_notify_latest));
		latestToggle.setOnClickListener(latestListener);
		layout.findViewById(R.id.set_notify_latest_txt).setOnClickListener(latestListener);
		
		NotifyLastViewedListener lastViewedListener = new NotifyLastViewedListener(this, context, nm);

		lastViewedToggle = (ImageView)(layout.findViewById(R.id.set_notify_lastviewed));
		lastViewedToggle.setOnClickListener(lastViewedListener);
		layout.findViewById(R.id.set_notify_lastviewed_txt).setOnClickListener(lastViewedListener);
		
		NotifyInvertListener invertListener = new NotifyInvertListener(this, context);

		invertToggle = (ImageView)(layout.findViewById(R.id.set_notify_invert));
		invertToggle.setOnClickListener(invertListener);
		layout.findViewById(R.id.set_notify_invert_txt).setOnClickListener(invertListener);
		
		// Invert is seeded straight from settings, and refreshToggles never touches it.
		invertToggle.setSelected(AppSettings.getConfig(context).invertNotification);
		
		refreshToggles(context, nm);
		
		View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
		((TextView)title.findViewById(R.id.title)).setText(R.string.notify_panel);
		title.findViewById(R.id.right_btn).setVisibility(View.GONE);

		dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(layout).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new NoOpOkListener(this))
				.setNegativeButton(android.R.string.cancel, new NoOpCancelListener2(this)).create();		
	}

	/**
	 * Rebuilds the four notification toggles from FavNotifier. The panel is on when group
	 * favorites exist or any special flag is set. Bit 1 is latest and bit 2 is last viewed, so
	 * flags 3 selects both. When the panel is off, all three sub-toggles are cleared, and nm
	 * always mirrors the panel state.
	 */
	final void refreshToggles(Context context, View nm) {
		int flags = FavNotifier.getSpecialFlags(context);
		panelToggle.setSelected(Build.VERSION.SDK_INT >= 11 && 
				(FavNotifier.hasGroupFavorites(context) || flags > 0));
		nm.setSelected(panelToggle.isSelected());
		if (panelToggle.isSelected()) {
			notebookToggle.setSelected(FavNotifier.hasGroupFavorites(context));
			latestToggle.setSelected((flags & 1) == 1);
			lastViewedToggle.setSelected((flags & 2) == 2);
		} else {
			notebookToggle.setSelected(false);
			latestToggle.setSelected(false);
			lastViewedToggle.setSelected(false);
		}
	}
	
	public final void show() { dialog.show(); }
}
