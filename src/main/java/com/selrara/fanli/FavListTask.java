/*
 * Fetches the user's favorite list from the server and shows it in a SearchWindow. load reads the
 * token and payload from SyncState under its lock, posts them, and parses the reply into a
 * RebateList whose loadCount carries the status. On status 0, onResult replaces the store's
 * favorites, saves them and syncs RebateCache. Unless a 995, 994, 996 or 999 message returned
 * early, the window is then filled from the store's current favorites, so a failed fetch still
 * lists what was stored.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class FavListTask implements Task {
	FavListTask(FavoriteStore owner, OfflineCheckTask task,
			Context context, SearchWindow window) {
		this.owner = owner;
		this.task = task;
		this.context = context;
		this.window = window;
	}

	private RebateList load() {
		RebateList list = new RebateList();
		SyncState state = SyncState.getInstance();
		String account;
		String payload;
		synchronized (state.lock) {
			account = state.token;
			payload = state.getPayload();
			// 999 is set locally with no request and later produces the login-needed message.
			if ((account == null) || (state.isExpired(2592000000L))) {
				list.loadCount = 999;
				return list;
			}
		}
		byte[] buffer = new byte[8];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			output.write(0);
			CommonUtils.writeByteString(output, account);
			CommonUtils.writeByteString(output, payload);
		} catch (IOException ignored) {
		}
		byte[] response = HttpClient.post(
				"https://" + AppSettings.defaultHost + "/fanli/favitems.jsp",
				output.toByteArray(), this.task,
				new byte[2048]);
		// loadCount holds the parsed status here, and only 0 leads to reading the body.
		list.loadCount = SyncBase.parseStatus(response);
		if (list.loadCount == 0) {
			ByteArrayInputStream input = null;
			try {
				input = new ByteArrayInputStream(
						response);
				input.skip(3L);
				list.load(input, buffer);
			} catch (Exception e) {
				// A parse failure becomes 1, which onResult does not match, so only the stored
				// favorites are shown.
				list.loadCount = 1;
			} finally {
				if (input != null)
					try {
						input.close();
					} catch (Exception ignored) {
					}
			}
		}
		return list;
	}

	@Override
	public final Object run() {
		return load();
	}

	@Override
	public final void onResult(Object value) {
		RebateList list = (RebateList) value;
		if (!this.task.cancelled) {
			if (list.loadCount == 995) {
				Toast.makeText(this.context, R.string.fanli_pause, Toast.LENGTH_LONG).show();
				return;
			}
			// 994 and 996 share the upgrade toast here, whereas the add and remove tasks call
			// promptUpgrade for 994.
			if ((list.loadCount == 996) || (list.loadCount == 994)) {
				Toast.makeText(
						this.context,
						this.context
								.getString(R.string.fanli_upgrade)
								.replace("%s",
										this.context.getString(R.string.app_name)),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (list.loadCount == 999) {
				Toast.makeText(this.context, R.string.fanli_need_login, Toast.LENGTH_LONG).show();
				return;
			}
			if (list.loadCount == 0) {
				// The server's map replaces the whole local map, which is then saved and pushed to
				// RebateCache.
				this.owner.favorites = list.itemsById;
				this.owner.saveFavorites();
				RebateCache.instance.syncWith(this.owner.favorites);
			}
		}

		// This also runs when the task is cancelled; items are appended, since the list is not
		// cleared here.
		this.window.items.addAll(this.owner.favorites.values());
		this.window.refresh();
	}

	private final FavoriteStore owner;
	private final OfflineCheckTask task;
	private final Context context;
	private final SearchWindow window;
}
