/*
 * Adds a rebate item to the user's favorites on the server and then to the local FavoriteStore.
 * run builds a request from the SyncState token and payload, the item's own encoding, a flag byte
 * and the item's source tag, then posts it and returns a Result. onResult stores the item on
 * status 0, using any returned title, and otherwise shows a message chosen by the status code.
 * Nothing happens in onResult once the linked check task is cancelled.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class FavAddTask implements Task {
	FavAddTask(FavoriteStore owner, RebateItem item, boolean flag,
			OfflineCheckTask task, Context context) {
		this.owner = owner;
		this.item = item;
		this.flag = flag;
		this.task = task;
		this.context = context;
	}

	private Result addToFavoriteCloud() {
		SyncState state = SyncState.getInstance();
		String account = null;
		String payload = null;
		if (state != null)
			synchronized (state.lock) {
				account = state.token;
				payload = state.getPayload();
				// The lock keeps token and payload read as one pair; a missing token or an expired
				// session returns 999 without any request.
				if ((account == null) || (state.isExpired(2592000000L)))
					return new Result(999);
			}
		// Scratch buffer shared by item.write and by the response string reader.
		byte[] buffer = new byte[8];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// Request layout: a zero byte, token, payload, item encoding, flag byte (16 or 0),
			// then the source tag.
			output.write(0);
			CommonUtils.writeByteString(output, account);
			CommonUtils.writeByteString(output, payload);
			this.item.write(output, buffer);
			output.write(this.flag ? 16 : 0);
			CommonUtils.writeByteString(output,
					this.item.sourceTag);
		} catch (Exception ignored) {
		}
		byte[] response = HttpClient.post(
				"https://" + AppSettings.defaultHost + "/fanli/addfav.jsp",
				output.toByteArray(), this.task,
				new byte[2048]);
		Result result = new Result(SyncBase.parseStatus(response));
		if (result.code == 0) {
			ByteArrayInputStream input = null;
			try {
				input = new ByteArrayInputStream(
						response);
				// The first three bytes of a successful reply are skipped before the returned
				// string is read.
				input.skip(3L);
				result.message = CommonUtils.readStringWithShortLength(
						input, buffer);
			} catch (Exception e) {
				// A body that cannot be read turns success into code 1, which onResult reports as
				// a network error.
				result.code = 1;
			} finally {
				if (input != null)
					try {
						input.close();
					} catch (Exception ignored) {
					}
			}
		}
		return result;
	}

	@Override
	public final Object run() {
		return addToFavoriteCloud();
	}

	@Override
	public final void onResult(Object value) {
		Result result = (Result) value;
		if (this.task.cancelled)
			return;
		if (result.code == 0) {
			if (result.message != null)
				this.item.productTitle = result.message;
			this.owner.addFavorite(this.item);
		} else if (result.code == 995) {
			Toast.makeText(this.context, R.string.fanli_pause, Toast.LENGTH_LONG).show();
		} else if (result.code == 996) {
			// The "%s" in the upgrade text is replaced by the app name.
			Toast.makeText(
					this.context,
					this.context
							.getString(R.string.fanli_upgrade)
							.replace("%s",
									this.context.getString(R.string.app_name)),
					Toast.LENGTH_LONG).show();
		} else if (result.code == 994)
			AppSettings.promptUpgrade();
		else
			Toast.makeText(this.context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
	}

	private final FavoriteStore owner;
	private final RebateItem item;
	private final boolean flag;
	private final OfflineCheckTask task;
	private final Context context;
}
