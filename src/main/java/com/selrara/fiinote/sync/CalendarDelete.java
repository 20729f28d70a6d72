/*
 * Deletes a calendar entry on the server, then removes it from the shared sync state. The token
 * and device payload are copied under the SyncState lock, which is released before the post. Only
 * status 0 leads to removeCalendarCache; any other status is returned unchanged.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.FileState;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class CalendarDelete extends SyncBase {

	public static int deleteCalendar(FileState state, byte[] buffer, SyncCheck checker) {

		SyncState sd = SyncState.getInstance();
		if (null == sd)
			return 4;
		String authToken;
		String deviceId;
		synchronized (sd.lock) {
			authToken = sd.token;
			deviceId = sd.getPayload();
			// 2592000000 is 30 days in milliseconds. A null token or an expired state raises event
			// 28 and returns 4, with no request sent.
			if (null == authToken || sd.isExpired(2592000000L)) {
				AppSettings.userList.notifyEvent(28);
				return 4;
			}
		}
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		try {
			req.write(0);
			CommonUtils.writeByteString(req, authToken);
			CommonUtils.writeByteString(req, deviceId);
			CommonUtils.writeByteString(req, state.name);
			CommonUtils.writeLong(req, state.modified, buffer);
			CommonUtils.writeLong(req, System.currentTimeMillis(), buffer);
		} catch (IOException ignored) {
		}
		byte[] postData = req.toByteArray();
		byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/delcal.jsp", postData, checker,
				SyncBase.buffer);
		int status = parseStatus(response);
		if (status != 0)
			return status;
		else {
			SyncState sd2 = SyncState.getInstance();
			if (null == sd2)
				return 4;
			removeCalendarCache(sd2, state);
			return status;
		}
	}

	public static void removeCalendarCache(SyncState sd2, FileState state) {
		synchronized (sd2.lock) {
			sd2.folderIds.remove(state.name);
			// syncedTime only moves forward: at 100 with size 150 it becomes 150, and with size 90
			// it stays 100.
			if (sd2.syncedTime < state.size)
				sd2.syncedTime = state.size;
			sd2.save(true);
		}
	}
}
