/*
 * Refreshes a RebateCache from the server. run copies the owner, posts the current sync token,
 * payload and mode, and parses the reply into the copy. On success it copies that copy back into
 * the owner and persists it. onResult then shows a status toast or runs the success callback,
 * unless the shared check task was cancelled. Every failure path resets the owner's lastCheckTime
 * to 0, so the next runOrFetch fetches again.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class RebateLoader implements Task {
	final RebateCache owner;
	final OfflineCheckTask progressState;
	final Context context;
	final Runnable onSuccess;

	RebateLoader(RebateCache cache, OfflineCheckTask checkTask, Context fiicontext, Runnable successTask) {
		owner = cache;
		progressState = checkTask;
		context = fiicontext;
		onSuccess = successTask;
	}

	private RebateCache fetchInBackground() {
		RebateCache result = new RebateCache();
		result.copyFrom(owner);

		String token = null;
		SyncState ss = SyncState.getInstance();
		// Error code 4 here means no sync state exists, so no request is sent.
		if (ss == null) {
			owner.lastCheckTime = 0;
			result.errorCode = 4;
			return result;
		}

		String payload = null;
		synchronized (ss.lock) {
			final String _token = ss.token;
			payload = ss.getPayload();
			if (_token != null && !ss.isExpired(2592000000L))
				token = _token;
		}

		// When the token is missing, expired or different from the owner's, the copied keys, level
		// and end time are dropped. This keeps data tied to another token out of the result.
		if (token == null || !token.equals(owner.token)) {
			result.entries.clear();
			result.level = 0;
			result.endTime = 0;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Request layout: version byte 0, token, payload, then the mode byte.
			baos.write(0);
			CommonUtils.writeByteString(baos, token);
			CommonUtils.writeByteString(baos, payload);
			baos.write(owner.mode);
		} catch (IOException e) {
			// ignore
		}

		byte[] buffer = new byte[2048];
		byte[] response = HttpClient.post(
				"https://" + AppSettings.defaultHost + "/fanli/ssm.jsp",
				baos.toByteArray(), progressState, buffer);
		result.errorCode = SyncBase.parseStatus(response);

		if (result.errorCode == 0) {
			result.token = token;

			ByteArrayInputStream bais = null;
			try {
				byte[] readBuf = new byte[8];
				bais = new ByteArrayInputStream(response);
				// The three header bytes are skipped because readLegacy expects the reply body
				// that follows them.
				bais.skip(3);
				result.readLegacy(bais, token, readBuf);
				// The owner is copied into and saved only after the reply parsed fully. A parse
				// exception skips both steps and marks the result as error 1.
				owner.copyFrom(result);
				owner.persist();
			} catch (Exception e) {
				result.errorCode = 1;
				owner.lastCheckTime = 0;
			} finally {
				try {
					if (bais != null)
						bais.close();
				} catch (Exception e) {
					// ignore
				}
			}
		} else {
			owner.lastCheckTime = 0;
		}
		return result;
	}

	@Override
	public final Object run() {
		return fetchInBackground();
	}

	@Override
	public final void onResult(Object result) {
		RebateCache r = (RebateCache) result;
		if (progressState.cancelled) return;

		// Codes 995, 996 and 994 each have their own message. The upgrade text replaces %s with
		// the app name. Any other nonzero code is shown as a network error.
		if (r.errorCode == 995) {
			Toast.makeText(context, R.string.fanli_pause, Toast.LENGTH_LONG).show();
		} else if (r.errorCode == 996
				|| r.errorCode == 994) {
			Toast.makeText(
					context,
					context.getString(R.string.fanli_upgrade).replace("%s",
							context.getString(R.string.app_name)),
					Toast.LENGTH_LONG).show();
		} else if (r.errorCode != 0) {
			Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
		} else {
			onSuccess.run();
		}
	}
}
