/*
 * Removes one rebate item from the user's favorites on the server and, on status 0, from the local
 * FavoriteStore. The request carries the SyncState token and payload, then the item's type and id.
 * run returns just the parsed status as an Integer. onResult maps 995, 996 and 994 to a message or
 * an upgrade prompt and any other non-zero status to a network error, and it does nothing once the
 * check task is cancelled.
 */
package com.selrara.fanli;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayOutputStream;

final class FavRemoveTask implements Task {
	FavRemoveTask(FavoriteStore owner, RebateItem item,
			OfflineCheckTask task, Context context) {
		this.owner = owner;
		this.item = item;
		this.task = task;
		this.context = context;
	}

	private Integer removeFromFavoriteOnCloud() {
		SyncState state = SyncState.getInstance();
		String account = null;
		String payload = null;
		if (state != null) {
			synchronized (state.lock) {
				account = state.token;
				payload = state.getPayload();
				// With no token or an expired session no request is sent; onResult then reports
				// 999 as a network error.
				if ((account == null) || (state.isExpired(2592000000L)))
					return Integer.valueOf(999);
			}
		}
		byte[] buffer = new byte[8];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			output.write(0);
			CommonUtils.writeByteString(output, account);
			CommonUtils.writeByteString(output, payload);

			// OutputStream.write(int) sends only the low eight bits of type.
			output.write(this.item.type);
			CommonUtils.writeUnsignedShort(output,
					this.item.id, buffer);
		} catch (Exception ignored) {
		}
		// Only the status is read from the reply; no body follows for removal.
		return Integer.valueOf(SyncBase.parseStatus(HttpClient.post(
				"https://" + AppSettings.defaultHost + "/fanli/removefav.jsp",
				output.toByteArray(), this.task,
				new byte[2048])));
	}

	@Override
	public final Object run() {
		return removeFromFavoriteOnCloud();
	}

	@Override
	public final void onResult(Object value) {
		Integer status = (Integer) value;
		if (!this.task.cancelled) {
			if (status.intValue() == 0)
				this.owner.removeFavorite(this.item);
			else if (status.intValue() == 995) {
				Toast.makeText(this.context, R.string.fanli_pause, Toast.LENGTH_LONG).show();
			} else if (status.intValue() == 996) {
				Toast.makeText(
						this.context,
						this.context
								.getString(R.string.fanli_upgrade)
								.replace("%s",
										this.context
												.getString(R.string.app_name)),
						Toast.LENGTH_LONG).show();
			} else if (status.intValue() == 994)
				AppSettings.promptUpgrade();
			else
				Toast.makeText(this.context, R.string.prompt_err_network, Toast.LENGTH_LONG)
						.show();
		}
	}

	private final FavoriteStore owner;
	private final RebateItem item;
	private final OfflineCheckTask task;
	private final Context context;
}
